/*
 * Hosts a staggered-grid home feed of template cards and promotion banners driven by a
 * HomeFeedPresenter. The fragment forwards lifecycle events and pull-to-refresh, load-more and
 * reload actions to the presenter. The presenter answers through the Callback2 methods, which
 * update the adapter, the refresh spinner and the load-state view. Those methods first check
 * isActive() or go through nullable views, because they may arrive after the view is gone.
 * Whenever scrolling stops or new items are laid out, the visible range is scanned, and each card
 * or banner not yet seen is reported.
 */
package quanodor

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.camera.lite.business.promotion.PromotionBanner
import com.fennomex.camera.base.BaseFragment
import com.fennomex.camera.base.Callback2
import com.fennomex.camera.base.LoadState
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.ExceptionLayout
import defPackage.TemplateRecyclerCallback
import kotlinx.android.synthetic.main.fragment_template_new_feed.*

class TemplateFeedFragment : BaseFragment(), Callback2, ExceptionLayout.ReloadOnclickListener, TemplateRecyclerCallback {
    // Created in onCreate, cleared in onDestroyView, and recreated in onViewCreated when the view
    // comes back.
    private var presenter: HomeFeedPresenter?= null
    private var adapter: FeedAdapter?= null
    // Guards the one-time presenter.onShow() of each presenter; every resume, including the
    // first, still calls presenter.onResume().
    private var shown = false
    // Reused buffer for the visible-position queries. It must have at least as many entries as the
    // layout manager has spans, or StaggeredGridLayoutManager throws.
    private val visiblePositions = IntArray(2)
    // Holds template ids and banner activity ids as strings. It lives as long as the fragment
    // instance, so refreshes and view recreation never report a seen item again.
    private val reportedIds = HashSet<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = HomeFeedPresenter().also {
            attachPresenter(it)
        }
    }

    override fun onInitLayout(bundle: Bundle?) {
        super.onInitLayout(bundle)
        setContentLayout(com.ptu.photoeditor.R.layout.fragment_template_new_feed)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A view rebuilt after onDestroyView gets a new presenter, and resetting shown lets the
        // next onResume call onShow on it.
        if (presenter == null) {
            presenter = HomeFeedPresenter().also {
                attachPresenter(it)
            }
            shown = false
        }
        initViews()
    }

    override fun onResume() {
        super.onResume()
        if (!shown) {
            presenter?.onShow()
            shown = true
        }
        presenter?.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun execute() {
        rv_template_feed?.run {
            // Stopping the scroll first keeps a running fling from carrying the list away from the
            // top after the jump.
            stopScroll()
            scrollToPosition(0)
        }
    }

    private fun initViews() {
        refresh_layout?.run {
            setColorSchemeColors(ContextCompat.getColor(requireContext(), com.camera.menu.R.color.colorPrimary))
            setOnRefreshListener {
                presenter?.pullDownRefresh()
            }
        }
        // The lambdas below capture this local, so they keep calling the presenter present at
        // setup time.
        val presenter = presenter
        adapter = FeedAdapter().apply {
            showNoMore = true
            this.presenter = presenter
            loadMoreAction = { presenter?.loadMore() }
            retryAction = {
                presenter?.loadMore()
            }
            onTagClickListener = {
                presenter?.onTemplateClick(it)
            }
        }
        rv_template_feed?.run {
            adapter = this@TemplateFeedFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Reporting only at idle avoids scanning on every scrolled pixel.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        reportVisibleItems()
                    }
                }
            })
        }
        page_load_state_view?.setReloadOnclickListener(this)
    }

    override fun showLoading() {
        page_load_state_view?.run {
            this.setLayoutState(ExceptionLayout.LayoutState.LOADING)
        }
    }

    override fun hideLoading() {
        page_load_state_view?.run {
            this.setLayoutState(ExceptionLayout.LayoutState.DATA)
        }
    }

    override fun setItemsWithFlag(list: MutableList<FeedBean>, appended: Boolean) {
        if (!isActive()) {
            return
        }
        refresh_layout?.isRefreshing = false
        adapter?.replaceItems(list, appended)
        // Posting waits for the new items to be laid out, so the visible range includes them.
        rv_template_feed?.post {
            reportVisibleItems()
        }
    }

    override fun setItems(list: MutableList<FeedBean>) {
        // Swaps the data silently and rebinds only position 0, so the other cells show the new
        // list only when they are next bound.
        adapter?.setDataWithoutNotify(list)
        adapter?.notifyItemChanged(0)
    }

    override fun onRefreshComplete(success: Boolean?, msg: String?) {
        if (!isActive()) {
            return
        }
        refresh_layout?.isRefreshing = false
        // A non-blank message wins over success and shows the generic network-failure text instead
        // of the message itself.
        if (!msg.isNullOrBlank()) {
            ToastUtils2.show(requireContext(), getString(com.ptu.photoeditor.R.string.login_network_failed))
            return
        }
        if (success == false) {
            ToastUtils2.show(requireContext(), getString(com.camera.menu.R.string.community_no_data))
            return
        }
        // Reached when success is true or null and there is no message.
        rv_template_feed?.scrollToPosition(0)
    }

    override fun onLoadMoreComplete(success: Boolean?, msg: String?) {
        if (!isActive()) {
            return
        }
        when (success) {
            // A null result with a null or blank message leaves the footer state unchanged.
            null -> {
                msg?.run {
                    if (!msg.isNullOrBlank()) {
                        adapter?.state = LoadState.NET_ERROR
                        ToastUtils2.show(requireContext(), msg)
                    }
                }
            }
            true -> adapter?.state = LoadState.COMPLETE
            false -> adapter?.state = LoadState.NO_DATA
        }
    }

    override fun beginRefresh(): Boolean {
        // The spinner starts only when the list is scrolled to the top, and the return value tells
        // the caller whether it did.
        if (rv_template_feed.scrollY == 0) {
            refresh_layout?.isRefreshing = true
            return true
        }
        return false
    }

    override fun showEmpty() {
        refresh_layout?.isRefreshing = false
        page_load_state_view?.setLayoutState(ExceptionLayout.LayoutState.EMPTY_NO_TRY)
    }

    override fun showError(message: String?) {
        refresh_layout?.isRefreshing = false
        page_load_state_view?.setLayoutState(ExceptionLayout.LayoutState.NO_NET)
    }

    override fun onReloadOnclick() {
        // Runs the initial load again from the error or empty page.
        presenter?.onShow()
    }

    override fun getRecyclerView(): RecyclerView? {
        return rv_template_feed
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter first lets the recycler release its holders. Clearing both fields
        // makes onViewCreated build fresh ones.
        rv_template_feed?.adapter = null
        adapter = null
        presenter = null
    }

    // Reports each visible card at most once.
    private fun reportVisibleItems() {
        val layoutManager = rv_template_feed?.layoutManager
        if (layoutManager is StaggeredGridLayoutManager) {
            // The start comes from the first span's first visible item and the end from the second
            // span's last visible item.
            val start = layoutManager.findFirstVisibleItemPositions(visiblePositions)[0]
            val end = layoutManager.findLastVisibleItemPositions(visiblePositions)[1]
            // For example, with start 3, end 8 and 20 items, positions 3 through 8 are scanned. A
            // -1 from an empty span skips the scan.
            if (start >= 0 && start <= end && end < (adapter?.itemCount ?: 0)) {
                for (position in start..end) {
                    val item = adapter?.getItem(position) as? FeedBean ?: continue
                    when (val data = item.getData()) {
                        is StickerInfo -> {
                            if (reportedIds.contains(data.id)) {
                                continue
                            }
                            StatisticsEvents.trackContentView(
                                "template_card",
                                "home_page",
                                data.id,
                                data.recId,
                                (position - 1).toString(),
                                sessionId = data.extra,
                                categoryId = data.categoryId.toString(),
                                strategy = data.strategy,
                                contentType = "cutout_template"
                            )
                            reportedIds.add(data.id)
                        }
                        is PromotionBanner -> {
                            if (reportedIds.contains(data.activityId.toString())) {
                                continue
                            }
                            // The launch and the entrance event happen only the first time a
                            // banner becomes visible; a missing activity id is passed as 0.
                            PromotionHelper.launchOperation(requireContext(), data.activityId ?: 0)
                            StatisticsEvents.trackDeepEvent("operation_entrance", text = data.title, category = "feed", fromSource = "home_page")
                            reportedIds.add(data.activityId.toString())
                        }
                    }
                }
            }
        }
    }

}
