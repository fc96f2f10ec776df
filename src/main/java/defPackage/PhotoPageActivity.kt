/*
 * Runs a page with three horizontal lists: recent photos, filter templates and promotions.
 * onCreate sets the window transitions, creates a HomeListPresenter and builds one adapter per
 * list in initViews, then checks permission. The presenter fills the lists through the
 * HomeListView callbacks, and each callback shows its section title only when its list is
 * non-empty. Item clicks go back to the presenter as adapter positions. checkPermission runs from
 * onCreate and again after a result for request code 9000, and it starts loadContent only when no
 * request was started.
 */
package defPackage

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.transition.Slide
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.camera.lite.business.promotion.PromotionBanner
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.permission.PermissionChecker
import quanodor.HomeListPresenter
import quanodor.HomeListView
import quanodor.OnlyImageAdapter
import quanodor.PromotionAdapter
import quanodor.RecentPhotoListener
import quanodor.RecentPhotosAdapter
import quanodor.StickerInfo

class PhotoPageActivity : BaseActivity(), HomeListView {

    private var presenter: RecentPhotoListener? = null
    private var permissionHelper: PermissionChecker? = null
    private var photoAdapter: RecentPhotosAdapter? = null
    private var filterAdapter: OnlyImageAdapter? = null
    private var promotionAdapter: PromotionAdapter? = null
    private var spacing = 0

    override fun getLayoutId(): Int {
        return com.ptu.photoeditor.R.layout.activity_plus_page
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestFeature throws once content has been added, so this and the transitions are set
        // up before super.onCreate.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        val transition = Slide().setDuration(200L)
        if (transition != null) {
            // Excluding the system bar backgrounds keeps them still while the page content slides.
            transition.excludeTarget(android.R.id.navigationBarBackground, true)
            transition.excludeTarget(android.R.id.statusBarBackground, true)
            window.enterTransition = transition
            window.exitTransition = transition
            window.reenterTransition = transition
        }
        super.onCreate(savedInstanceState)
        // The presenter must exist before checkPermission, which may call loadContent on it.
        presenter = HomeListPresenter().also { attachPresenter(it) }
        // 14dp converted to pixels, used as the edge padding by both item decorations below.
        spacing = DisplayUtils.dpToPx(this, 14f).toInt()
        initViews()
        checkPermission()
    }

    override fun showTabKeys(photos: List<String>) {
        // An empty list returns before anything changes, so the title keeps its layout visibility
        // and the adapter keeps whatever data it had.
        if (photos.isEmpty()) {
            return
        }
        findViewById<LinearLayout>(R.id.ll_recent_photo_title)?.apply {
            visibility = View.VISIBLE
        }
        // photoAdapter is null if rv_photos was not found, and then the photos are dropped.
        photoAdapter?.setData(photos)
    }

    override fun showTemplates(filterTemplate: List<StickerInfo?>) {
        if (filterTemplate.isEmpty()) {
            return
        }
        findViewById<TextView>(R.id.tv_filter_template_title)?.apply {
            visibility = View.VISIBLE
        }
        filterAdapter?.setData(filterTemplate)
    }

    override fun showPromotions(promotions: List<PromotionBanner>) {
        if (promotions.isEmpty()) {
            return
        }
        findViewById<TextView>(R.id.tv_function_title)?.apply {
            visibility = View.VISIBLE
        }
        promotionAdapter?.setData(promotions)
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_close)?.apply {
            setOnClickListener { onBackPressed() }
        }
        findViewById<TextView>(R.id.tv_all_photos)?.apply {
            setOnClickListener {
                // Passes the last adapter position: with 5 photos this is 4, and with no adapter
                // or no items it is -1.
                presenter?.onPhotoClick((photoAdapter?.itemCount ?: 0) - 1)
            }
        }
        findViewById<RecyclerView>(R.id.rv_photos)?.apply {
            // The count check stops a second decoration being stacked on a RecyclerView that
            // already has one, which would double the padding.
            if (itemDecorationCount == 0) {
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val position: Int = parent.getChildAdapterPosition(view)
                        // A `when` applies only the first matching branch, so with a single item
                        // position 0 gets left padding and no right padding.
                        when {
                            position == 0 -> {
                                outRect.left = spacing
                            }
                            parent.adapter != null && position + 1 == parent.adapter!!.itemCount -> {
                                outRect.right = spacing
                            }
                        }
                    }
                })
            }
            val adapter = RecentPhotosAdapter()
            // The adapter position is forwarded unchanged to the presenter.
            adapter.onItemClickListener = { _, position ->
                presenter?.onPhotoClick(position)
            }
            this.adapter = adapter
            photoAdapter = adapter
        }
        findViewById<RecyclerView>(R.id.rv_filter_template)?.apply {
            if (itemDecorationCount == 0) {
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    // The first two items get left padding; the last item, or the
                    // second-to-last when the count is even, gets right padding.
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        val position: Int = parent.getChildAdapterPosition(view)
                        when {
                            position == 0 || position == 1 -> {
                                outRect.left = spacing
                            }
                            parent.adapter != null && position + 1 == parent.adapter!!.itemCount -> {
                                outRect.right = spacing
                            }
                            // With 6 items, positions 0 and 1 get left padding and 4 and 5 get
                            // right padding. With 5 items only position 4 gets right padding. With
                            // 2 items both match the first branch, so neither gets right padding.
                            parent.adapter != null && parent.adapter!!.itemCount % 2 == 0 && position + 2 == parent.adapter!!.itemCount -> {
                                outRect.right = spacing
                            }
                        }
                    }
                })
            }
            val adapter = OnlyImageAdapter()
            adapter.onItemClickListener = { _, position ->
                presenter?.onTemplateClick(position)
            }
            this.adapter = adapter
            filterAdapter = adapter
        }
        // This list gets no item decoration and so no edge padding.
        findViewById<RecyclerView>(R.id.rv_function_promotion)?.apply {
            val adapter = PromotionAdapter()
            adapter.onItemClickListener = { _, position ->
                presenter?.onPromotionClick(position)
            }
            this.adapter = adapter
            promotionAdapter = adapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9000) {
            // If the permission has been granted by the time the result comes back, nothing is run
            // from here.
            if (permissionHelper != null && !permissionHelper!!.hasPermission(this)) {
                checkPermission()
            }
        }
    }

    private fun checkPermission() {
        // The helper is created once and then reused on later calls from onActivityResult.
        if (permissionHelper == null) {
            permissionHelper = PermissionChecker()
        }
        val requestStarted = permissionHelper!!.checkAndRequest(this, "pg_create", true)
        // loadContent runs only when checkAndRequest returns false.
        if (!requestStarted) {
            presenter?.loadContent()
        }
    }
}
