/*
 * Hosts a media picker screen. It swaps album, portrait, sticker or video child fragments into one
 * container, keeps the ordered list of selected picture ids, and mirrors that selection in a
 * bottom strip adapter. Album buckets flow from MediaSelectPresenter into the BucketView panel.
 * Choosing a bucket leads to displayPhotoPage, which caches one AlbumMediaFragment per album id.
 * Child fragments report picks through PictureSelectListener callbacks, after which selectedIds,
 * the adapter and every cached fragment are refreshed and the count label is redrawn. The listener
 * must be assigned before the view is created, because the lazy presenter and the portrait and
 * sticker fragments read it then. Results go back to the activity through setResult and finish,
 * either from the confirm button or from the trim, preview and other branches of onActivityResult.
 */
package com.belsaren.quanodor.gallery.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.belsaren.quanodor.free.community.activity.VideoTrimLauncher
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.listener.AlbumMediaView
import com.belsaren.quanodor.gallery.listener.PictureSelectListener
import com.belsaren.quanodor.gallery.model.AlbumItem
import com.belsaren.quanodor.gallery.model.MediaSelectConfig
import com.belsaren.quanodor.gallery.model.Picture
import com.belsaren.quanodor.gallery.utils.PictureHolder
import com.belsaren.quanodor.gallery.utils.PreviewParams
import com.belsaren.quanodor.gallery.widget.BucketView
import com.belsaren.quanodor.gallery.widget.SelectedItemDecoration
import com.belsaren.quanodor.gallery.widget.ToastUtils
import com.fennomex.camera.base.BaseActivity
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.permission.PermissionChecker
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.EventBusUtils
import quanodor.AlbumPreviewView
import quanodor.BaseFragment
import quanodor.MediaSelectPresenter
import quanodor.MediaState
import quanodor.SelectedMediaAdapter

/**
 * Passed as listener to the album, sticker and portrait fragments, so picks and removals funnel
 * back here, where selectedIds holds the selection order.
 */
class MediaSelectFragment : BaseFragment(), PictureSelectListener,
    AlbumPreviewView.AlbumPreviewHost {

    /**
     * Set in onViewCreated, and reading it before then throws. A missing argument falls back to
     * MediaSelectConfig().
     */
    private lateinit var selectConfig: MediaSelectConfig

    /**
     * Built on first access, which happens in onViewCreated. The album action listener is taken
     * from listener at that moment, so a listener assigned later never reaches the presenter.
     */
    private val presenter: MediaSelectPresenter by lazy {
        MediaSelectPresenter(this).apply {
            setAlbumActionListener(listener?.albumActionListener)
        }
    }

    /**
     * Created on first use with the fragment context. getContext below throws while detached, so
     * first use must come after attach.
     */
    private val bucketView: BucketView by lazy {
        BucketView(R.id.fl_bucket_container, context, childFragmentManager)
    }

    /**
     * Assigned only in the non-video branch of configureViews. The selection callbacks below call
     * it directly, so they rely on that branch having run.
     */
    private lateinit var portraitFragment: AlbumPortraitFragment
    /**
     * Assigned only when stickers are enabled. Its tab is hidden otherwise, so the tab's click
     * handler is only reachable when the fragment exists.
     */
    private lateinit var stickerFragment: AlbumMediaFragment
    /**
     * Holds one AlbumMediaFragment per album id, stored as a string, and reuses it when the user
     * returns to a bucket. Entries are refreshed after each selection change so albums not on
     * screen stay in sync.
     */
    private val albumCacheMap = hashMapOf<String, AlbumMediaFragment>()
    /**
     * Host callbacks. They are read when the presenter and child fragments are created, so this
     * has to be set before onViewCreated.
     */
    var listener: AlbumMediaView? = null

    /**
     * Selected picture ids in selection order. The swap listener edits this order, and preview
     * receives it joined into one string.
     */
    private val selectedIds = mutableListOf<Long>()
    /**
     * Backs the bottom strip of chosen pictures. getSelectedPictures and the count label read this
     * adapter's list, not selectedIds.
     */
    private val adapter: SelectedMediaAdapter by lazy {
        SelectedMediaAdapter()
    }

    companion object {
        private const val TAG = "MediaSelectFragment"
        private const val EXTRA_SELECT_CONFIG = "extra_select_config"
        private const val PREVIEW_REQUEST_CODE = 1000
        private const val TRIM_REQUEST_CODE = 4000
        private const val TRIM_RESULT_CODE = 3002
        /**
         * Compile-time switch for the debug logging used throughout the class.
         */
        private val DEBUG = false
        val isDebugEnabled
            get() = DEBUG

        /**
         * A null config is stored as-is and replaced with MediaSelectConfig() when the view is
         * created.
         */
        fun newInstance(config: MediaSelectConfig?): MediaSelectFragment {
            val fragment = MediaSelectFragment()
            fragment.arguments = bundleOf(EXTRA_SELECT_CONFIG to config)
            return fragment
        }
    }

    /**
     * Created lazily and reused for the permission check on every resume.
     */
    private val permissionChecker: PermissionChecker by lazy {
        PermissionChecker()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_media_select, container, false)
    }

    /**
     * Order matters here: the config must be parsed and given to the presenter before
     * configureViews, which reads selectConfig and builds child fragments from it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectConfig = arguments?.getParcelable(EXTRA_SELECT_CONFIG) ?: MediaSelectConfig()
        presenter.setSelectConfig(selectConfig)
        configureViews()

        if (isDebugEnabled) {
            Log.d(TAG, "init selectConfig -> $selectConfig")
        }
        selectConfig.let {
            presenter.setVideoFilter(it.isVideoFilter)
        }
    }

    /**
     * Switches the header between two modes. Video mode shows one title, no bottom strip and no
     * portrait fragment. Photo mode shows bucket, portrait and optional sticker tabs. The back and
     * right buttons are wired in both modes.
     */
    private fun configureViews() {
        if (selectConfig.isVideoFilter) {
            view?.findViewById<TextView>(R.id.mTvBucketName)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.mTvPortrait)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.mTvVideoTitle)?.visibility = View.VISIBLE
            view?.findViewById<RelativeLayout>(R.id.ll_bottom_view)?.visibility = View.GONE
        } else {
            createPortraitFragment()

            view?.findViewById<TextView>(R.id.mTvBucketName)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.mTvPortrait)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.mTvVideoTitle)?.visibility = View.GONE
            view?.findViewById<RelativeLayout>(R.id.ll_bottom_view)?.visibility =
                View.VISIBLE

            view?.findViewById<TextView>(R.id.mTvSticker)?.apply {
                if (selectConfig.stickerEnable) {
                    visibility = View.VISIBLE
                    createStickerFragment()
                } else {
                    visibility = View.GONE
                }
            }

            //更新选中个数
            updateSelectCount()

            // Photo mode starts on the bucket tab, because IdleState is what updateTabSelection
            // maps to the bucket-name highlight.
            bucketView.setState(MediaState.IdleState)
            updateTabSelection()
        }


        // Back first closes an open bucket panel, and only a later press finishes the activity.
        // requireView cannot throw here, since this runs from onViewCreated.
        requireView().findViewById<ImageView>(R.id.mIvBack).setOnClickListener {
            if (bucketView.isShowing) {
                bucketView.hide()
            } else {
                activity?.finish()
            }
        }

        view?.findViewById<ImageView>(R.id.mIvRight)?.run {
            // INVISIBLE rather than GONE keeps the button's space in the title bar while in video
            // mode.
            visibility = if (selectConfig.isVideoFilter) View.INVISIBLE else View.VISIBLE
            setOnClickListener {
                if (bucketView.isShowing) {
                    bucketView.hide()
                } else {
                    listener?.refresh()
                }
            }
        }
    }

    private fun createPortraitFragment() {
        portraitFragment = AlbumPortraitFragment.newInstance(selectConfig)
        portraitFragment.setAlbumListener(this)
        // The data source is read from listener now, so a null listener leaves the portrait
        // fragment without one.
        portraitFragment.setPresenterListener(listener?.dataSource)
    }

    private fun createStickerFragment() {
        stickerFragment = AlbumMediaFragment.newInstance(
            AlbumItem().also {
                // This album item gets a fixed id of -2. It never enters albumCacheMap, which only
                // holds fragments made in displayPhotoPage.
                it.id = -2L
                it.name = getString(R.string.sticker)
            },
            selectConfig
        )
        stickerFragment.setListener(this)
        stickerFragment.setAlbumActionListener(listener?.albumActionListener)
    }

    /**
     * Replaces the container with the video list. The guard's return leaves the whole method
     * because let is inline, so nothing happens once the fragment is detached or the activity is
     * finishing.
     */
    override fun hidePhotoPage() {
        activity?.let { safeActivity ->
            if (!isAdded || safeActivity.isFinishing || safeActivity.isDestroyed) return

            val videoRecyclerFragment =
                AlbumVideoFragment.AlbumVideoFragmentFactory.newInstance(selectConfig).apply {
                    selectionListener = listener?.albumActionListener
                    // A retry asks the host to show its refreshing state again.
                    retryCallback = { listener?.setRefreshing(true) }
                    // Tapping a video opens the trimmer with TRIM_REQUEST_CODE. A trimmed result
                    // is handled in the TRIM_REQUEST_CODE branch of onActivityResult.
                    videoClickCallback = { video ->
                        VideoTrimLauncher.launch(
                            safeActivity,
                            video.path,
                            TRIM_REQUEST_CODE,
                            selectConfig.operation
                        )
                    }
                }
            // commitAllowingStateLoss lets the replacement run even after state has been saved, at
            // the price of the change being lost if the activity is recreated.
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.mFlContainer,
                    videoRecyclerFragment,
                    AlbumVideoFragment::class.java.simpleName
                )
                .commitAllowingStateLoss()
        }
    }

    /**
     * Reads the BucketView state as the current tab: IdleState means the bucket tab, LoadingState
     * the portrait tab and DoneState the sticker tab. The bucket name stays selected in all three,
     * and only its alpha (1 versus 0.4) shows whether it is the active tab.
     */
    private fun updateTabSelection() {
        activity?.let { safeActivity ->
            if (!isAdded || safeActivity.isFinishing || safeActivity.isDestroyed) return

            when (bucketView.getState()) {
                MediaState.IdleState -> {
                    view?.findViewById<TextView>(R.id.mTvBucketName)?.run {
                        isSelected = true
                        alpha = 1f
                    }
                    view?.findViewById<TextView>(R.id.mTvPortrait)?.isSelected = false
                    view?.findViewById<TextView>(R.id.mTvSticker)?.isSelected = false
                }
                MediaState.LoadingState -> {
                    view?.findViewById<TextView>(R.id.mTvBucketName)?.run {
                        isSelected = true
                        alpha = 0.4f
                    }
                    view?.findViewById<TextView>(R.id.mTvPortrait)?.isSelected = true
                    view?.findViewById<TextView>(R.id.mTvSticker)?.isSelected = false
                }
                MediaState.DoneState -> {
                    view?.findViewById<TextView>(R.id.mTvBucketName)?.run {
                        isSelected = true
                        alpha = 0.4f
                    }
                    view?.findViewById<TextView>(R.id.mTvPortrait)?.isSelected = false
                    view?.findViewById<TextView>(R.id.mTvSticker)?.isSelected = true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        activity?.let { safeActivity ->
            if (!isAdded || safeActivity.isFinishing || safeActivity.isDestroyed) return

            // Checks permission on every resume with the "gallery" tag and flag true, after the
            // same detached/finishing guard used elsewhere.
            permissionChecker.checkPermission(safeActivity, "gallery", true)
        }
    }

    /**
     * Shows one bucket. On the first load it also wires the panel, the tabs and the bottom strip,
     * and starts the presenter. Example: opening album 12, then 7, then 12 again creates two
     * fragments and reuses the first one on the third call.
     */
    override fun displayPhotoPage(album: AlbumItem, isFirstLoad: Boolean) {
        activity?.let { safeActivity ->
            if (!isAdded || safeActivity.isFinishing || safeActivity.isDestroyed) return

            if (isDebugEnabled) {
                Log.d(TAG, "displayPhotoPage -> bucketID: ${album.id}, isFirstLoad: $isFirstLoad")
            }

            if (isFirstLoad) {
                setupSelectedPictures()
            }

            val key = album.id.toString()
            var fragment = albumCacheMap[key]

            // A new fragment receives selectedIds once, at creation. Later changes reach it
            // through refreshSelectedIds, not by re-creating it.
            if (fragment == null) {
                fragment =
                    AlbumMediaFragment.newInstance(album, selectConfig).apply {
                        setSelectedIds(selectedIds)
                        setListener(this@MediaSelectFragment)
                        setAlbumActionListener(listener?.albumActionListener)
                    }
                albumCacheMap[key] = fragment
            }

            // Replacing the container with a cached fragment puts back the same instance, so its
            // fields, including its selection, carry over.
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.mFlContainer,
                    fragment,
                    AlbumMediaFragment::class.java.simpleName
                )
                .commitAllowingStateLoss()
        }
    }

    /**
     * Runs only when displayPhotoPage gets isFirstLoad true. It wires the bucket panel, the tab
     * clicks, the bottom strip and the confirm button, and starts the presenter along the way.
     */
    private fun setupSelectedPictures() {
        bucketView.setTitleView(view?.findViewById(R.id.mTvBucketName))
        // While the panel is open, the bottom strip and both title buttons are hidden. Closing it
        // brings the buttons back and leaves the strip to updateSelectCount.
        bucketView.setPanelCallback(object : BucketView.PanelCallback {
            override fun onPanelShown() {
                view?.findViewById<RelativeLayout>(R.id.ll_bottom_view)?.visibility =
                    View.GONE
                view?.findViewById<ImageView>(R.id.mIvRight)?.visibility = View.INVISIBLE
                view?.findViewById<ImageView>(R.id.mIvBack)?.visibility = View.INVISIBLE
            }

            override fun onPanelHidden() {
                view?.findViewById<ImageView>(R.id.mIvRight)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.mIvBack)?.visibility = View.VISIBLE
                // 显示选中个数
                updateSelectCount()
            }

            // Choosing a bucket returns to the bucket tab and forwards the position to the
            // presenter. onItemMoved below does exactly the same.
            override fun onItemSelected(position: Int) {
                bucketView.setState(MediaState.IdleState)
                updateTabSelection()
                presenter.onItemSelected(position)
            }

            override fun onItemMoved(position: Int) {
                bucketView.setState(MediaState.IdleState)
                updateTabSelection()
                presenter.onItemSelected(position)
            }
        })

        // Started after the title view and panel callback are set, so the panel is ready before
        // the presenter runs.
        presenter.start()

        // 人像
        view?.findViewById<TextView>(R.id.mTvPortrait)?.run {
            setOnClickListener {
                if (bucketView.isShowing) {
                    bucketView.hide()
                } else {
                    // Tapping the portrait tab while it is already active does nothing, so the
                    // fragment is not replaced with itself.
                    if (bucketView.getState() == MediaState.LoadingState) return@setOnClickListener

                    bucketView.setState(MediaState.LoadingState)
                    updateTabSelection()

                    childFragmentManager.beginTransaction()
                        .replace(
                            R.id.mFlContainer,
                            portraitFragment,
                            AlbumPortraitFragment::class.java.simpleName
                        )
                        .commitAllowingStateLoss()
                }
            }
        }

        //Custom sticker
        view?.findViewById<TextView>(R.id.mTvSticker)?.run {
            setOnClickListener {
                if (bucketView.isShowing) {
                    bucketView.hide()
                } else {
                    // DoneState stands for the sticker tab here, so a second tap on the active
                    // sticker tab is ignored.
                    if (bucketView.getState() == MediaState.DoneState) return@setOnClickListener

                    bucketView.setState(MediaState.DoneState)
                    updateTabSelection()

                    childFragmentManager.beginTransaction()
                        .replace(
                            R.id.mFlContainer,
                            stickerFragment,
                            AlbumMediaFragment::class.java.simpleName
                        )
                        .commitAllowingStateLoss()
                }
            }
        }

        // Tapping a strip item deselects it: the id and the picture leave both lists. Each cached
        // album and the portrait fragment then get updateSelection with the removed picture, not a
        // full refresh.
        adapter.setPictureClickListener { picture ->
            if (selectedIds.contains(picture.id)) {
                selectedIds.remove(picture.id)
            }
            adapter.removePicture(picture)
            albumCacheMap.forEach {
                it.value.updateSelection(selectedIds, picture)
            }
            portraitFragment.updateSelection(selectedIds, picture)
            updateSelectCount()
        }

        // Previews only the strip's pictures, starting at the tapped index. Remaining capacity is
        // max minus previously selected, e.g. 9 and 2 give 7.
        adapter.setPreviewClickListener { url, index ->
            if (isDebugEnabled) {
                url.forEach {
                    Log.d(TAG, "onPreviewListener -> ${it.path}")
                }
            }

            // Preview opens only when ClickUtils.isFastClick() returns true; otherwise the tap is
            // ignored.
            if (!ClickUtils.isFastClick()) return@setPreviewClickListener
            // Unlike onPreview, this sets isPreviewSelected, and isSelectMore is true only when
            // nothing was selected beforehand (selectedCount is 0).
            val params = PreviewParams(
                activity = activity,
                selectedPictures = url,
                startPosition = index,
                selectedIds = selectedIds.joinToString(),
                maxSelectCount = selectConfig.maxSelectCount - selectConfig.selectedCount,
                selectedCount = adapter.getPictureList(),
                isPreviewSelected = true,
                fromSource = "media_select_page",
                isSelectMore = selectConfig.selectedCount == 0
            )

            AlbumPreviewActivity.launch(params)
        }

        //swap listener
        adapter.setSwapListener { source, target ->
            val sourceIndex = selectedIds.indexOf(source.id)
            val targetIndex = selectedIds.indexOf(target.id)

            // If either id is missing from selectedIds, the order is left untouched.
            if (sourceIndex == -1 || targetIndex == -1) {
                return@setSwapListener
            }

            // Swaps the two positions in place, e.g. [4, 9, 2] with source 4 and target 2 becomes
            // [2, 9, 4]. The fragments then get a full refresh with the new order.
            selectedIds[sourceIndex] = target.id
            selectedIds[targetIndex] = source.id
            // refresh
            portraitFragment.refreshSelection(selectedIds)
            albumCacheMap.forEach {
                it.value.refreshSelectedIds(selectedIds)
            }
        }

        // selected pictures
        view?.findViewById<RecyclerView>(R.id.rcv_selected_pictures)?.run {
            // Inside run, a bare adapter would mean the RecyclerView's own property, so the
            // fragment's adapter is named with a qualified this.
            adapter = this@MediaSelectFragment.adapter
            addItemDecoration(SelectedItemDecoration())

            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

            ItemTouchHelper(object : ItemTouchHelper.Callback() {
                override fun getMovementFlags(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder
                ): Int {
                    // Drag flags are left and right only, and the swipe flags are zero, so items
                    // can be reordered horizontally but are never swiped away.
                    return makeMovementFlags(
                        ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                        0
                    )
                }

                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    if (isDebugEnabled) {
                        Log.d(TAG, "onMove -> ")
                    }
                    // Reorders the strip through the adapter. Returning true tells ItemTouchHelper
                    // that the move was applied.
                    this@MediaSelectFragment.adapter.moveItem(
                        viewHolder.adapterPosition,
                        target.adapterPosition
                    )
                    return true
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    if (isDebugEnabled) {
                        Log.d(TAG, "onSwiped -> ")
                    }
                }
            }).attachToRecyclerView(this@run)
        }

        // confirm
        view?.findViewById<RelativeLayout>(R.id.rl_select_pic)?.run {
            // Confirms with the strip's pictures in their current order and result code 3001.
            // resultPending is cleared before finish.
            setOnClickListener {
                activity?.setResult(
                    3001,
                    PictureHolder.fromPictures(adapter.getPictureList())
                )
                (activity as? BaseActivity)?.resultPending = false
                activity?.finish()
            }
        }
    }

    /**
     * Throws if the context is null, e.g. before attach.
     */
    override fun getContext(): Context {
        return super.getContext()!!
    }

    /**
     * Consumes back while the bucket panel is open, closing the panel instead of leaving the
     * screen.
     */
    override fun onBackPressed(): Boolean {
        return if (bucketView.isShowing) {
            bucketView.hide()
            true
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Passes the presenter's album buckets straight into the panel, behind the detached/finishing
     * guard.
     */
    override fun showAlbumItems(items: List<AlbumItem>) {
        activity?.let { safeActivity ->
            if (!isAdded || safeActivity.isFinishing || safeActivity.isDestroyed) return

            bucketView.setAlbums(items)
        }
    }

    /**
     * Releases the presenter. Since it is lazy, this creates one first if it was never used.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    /**
     * Adds the picture to the strip on every call, but adds its id only if absent, so selectedIds
     * holds each id once. All cached fragments and the portrait fragment then get the whole list.
     */
    override fun onPictureSelected(picture: Picture) {
        activity?.let { safeActivity ->
            if (!isAdded || safeActivity.isFinishing || safeActivity.isDestroyed) return

            adapter.addPicture(picture)

            if (!selectedIds.contains(picture.id)) {
                selectedIds.add(picture.id)
            }

            // refresh
            portraitFragment.refreshSelection(selectedIds)
            albumCacheMap.forEach {
                it.value.refreshSelectedIds(selectedIds)
            }
            updateSelectCount()
        }
    }

    override fun onPictureRemoved(picture: Picture) {
        activity?.let { safeActivity ->
            if (!isAdded || safeActivity.isFinishing || safeActivity.isDestroyed) return

            // remove data when only one piece of data exists
            if (adapter.getPictureList().size == 1) {
                adapter.setPictures(emptyList())
            } else {
                adapter.removePicture(picture)
            }

            if (selectedIds.contains(picture.id)) {
                selectedIds.remove(picture.id)
            }

            // refresh
            portraitFragment.refreshSelection(selectedIds)
            albumCacheMap.forEach {
                it.value.refreshSelectedIds(selectedIds)
            }
            updateSelectCount()
        }
    }

    /**
     * Keeps the label and the strip's visibility in step with the adapter's list. It is called
     * after every selection change.
     */
    private fun updateSelectCount() {
        // 大于 0 才显示
        view?.findViewById<RelativeLayout>(R.id.ll_bottom_view)?.visibility =
            if (getSelectedPictures().isEmpty()) View.GONE else View.VISIBLE

        // The label reads selected/remaining. Example: 3 chosen with max 9 and 2 selected before
        // prints 3/7.
        view?.findViewById<TextView>(R.id.tv_select_tips)?.text =
            String.format(
                "%d/%d",
                getSelectedPictures().size,
                selectConfig.maxSelectCount - selectConfig.selectedCount
            )
    }

    /**
     * Answers from the strip adapter, so the order is the strip's order.
     */
    override fun getSelectedPictures(): List<Picture> {
        return adapter.getPictureList()
    }

    /**
     * Comes from the host and falls back to 0 without one. It is not the strip size.
     */
    override fun getSelectedCount(): Int {
        return listener?.selectedCount ?: 0
    }

    /**
     * Handles four request codes. The trim and 2000 branches finish with the returned data Uri,
     * the 1100 branch posts an event whatever the result, and the preview branch reconciles the
     * selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Without an activity nothing can be set or finished, so the result is dropped.
        val safeActivity = activity ?: return

        when (requestCode) {
            TRIM_REQUEST_CODE -> {
                // Only result 3004 is acted on. The Uri is passed back under TRIM_RESULT_CODE
                // (3002), not the code that was received.
                if (resultCode == 3004) {
                    val videoResult = Intent()
                    videoResult.data = data?.data
                    safeActivity.setResult(TRIM_RESULT_CODE, videoResult)
                    (activity as? BaseActivity)?.resultPending = false
                    safeActivity.finish()
                }
            }
            // Result 3003 is passed back with the same code and the returned Uri.
            2000 -> {
                if (resultCode == 3003) {
                    val videoResult = Intent()
                    videoResult.data = data?.data
                    safeActivity.setResult(
                        3003,
                        videoResult
                    )
                    (activity as? BaseActivity)?.resultPending = false
                    safeActivity.finish()
                }
            }
            // Posts an EventMessage with code 4 for any result code.
            1100 -> {
                EventBusUtils.post(EventBusUtils.EventMessage<Any>(4))
            }
            PREVIEW_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra becomes an empty string, which applySelectedIds treats as an
                    // empty selection.
                    val picturenIds = data?.getStringExtra("extra_select_ids") ?: ""
                    val toNext =
                        data?.getBooleanExtra("extra_result_next", false)

                    // When the preview asks to go on and the config has hasNext, the previewed
                    // pictures are returned directly with code 3001 and the screen closes.
                    if (toNext == true && selectConfig.hasNext && picturenIds.trim().split(",")
                            .isNotEmpty()) {
                        val pictures =
                            data?.getParcelableArrayListExtra<Picture>("extra_default_bundle")
                        pictures?.let {
                            safeActivity.setResult(
                                3001,
                                PictureHolder.fromPictures(it)
                            )
                            (safeActivity as? BaseActivity)?.resultPending = false
                            safeActivity.finish()
                        }
                        // Returns even when the picture extra is missing; in that case no result
                        // is set and the selection is not touched.
                        return
                    }

                    // Stops here when the ids equal the current selection, so an unchanged preview
                    // redraws nothing.
                    if (!applySelectedIds(picturenIds)) return

                    // full refresh portrait
                    portraitFragment.refreshSelection(selectedIds)

                    // refresh album items
                    albumCacheMap.forEach {
                        it.value.refreshSelectedIds(selectedIds)
                    }

                    // The adapter takes its list from the preview result. If that extra is absent,
                    // the ?: return below exits before the count label updates.
                    if (selectedIds.size == 0) {
                        adapter.setPictures(emptyList())
                    } else {
                        adapter.setPictures(
                            data?.getParcelableArrayListExtra("extra_default_bundle")
                                ?: return
                        )
                    }

                    updateSelectCount()
                }
            }
        }
    }

    // Replaces the selected ids with the comma separated ones; returns true if they changed
    private fun applySelectedIds(picturenIds: String): Boolean {
        // An empty string with no current selection counts as unchanged at once.
        if (picturenIds.trim().length == 0 && selectedIds.size == 0) {
            return false
        }

        // Example: " 7, 5 " trims and splits into "7" and " 5". Each token is trimmed below, and
        // blank tokens from an empty string or a trailing comma are skipped.
        val ids = picturenIds.trim().split(",")
        var needChange = true

        val newIds = mutableListOf<Long>()
        var haveIds = true
        ids.forEach {
            if (it.trim().isNotEmpty()) {
                // A token that is not a whole number makes toLong throw NumberFormatException.
                val pictureId = it.trim().toLong()
                newIds.add(pictureId)
                if (!selectedIds.contains(pictureId)) {
                    haveIds = false
                }
            }
        }

        // The same ids in a different order count as unchanged: with [5, 7] selected, "7,5"
        // returns false and keeps [5, 7]. An empty string with [3] selected yields no ids, so the
        // list is cleared and true is returned.
        if (haveIds && selectedIds.size == newIds.size) {
            needChange = false
        } else {
            selectedIds.clear()
            selectedIds.addAll(newIds)
        }
        return needChange
    }

    /**
     * Previews an album's pictures with the full selection state. Here isSelectMore follows
     * hasNext, and isPreviewSelected keeps its default.
     */
    override fun onPreview(url: ArrayList<Picture>, index: Int, albumName: String) {
        if (DEBUG) {
            url.forEach { Log.d(TAG, "startPreview -> ${it.path}") }
        }

        if (!ClickUtils.isFastClick()) {
            return
        }

        // The limit passed on is the remaining capacity, max minus previously selected, the same
        // figure the count label shows.
        val params = PreviewParams(
            activity = activity,
            selectedPictures = url,
            startPosition = index,
            selectedIds = selectedIds.joinToString(),
            maxSelectCount = selectConfig.maxSelectCount - selectConfig.selectedCount,
            selectedCount = adapter.getPictureList(),
            fromSource = "media_select_page",
            isSelectMore = selectConfig.hasNext
        )

        AlbumPreviewActivity.launch(params)
    }

    /**
     * Shows the limit message with the remaining count. The toast is offset by the title bar's
     * height, or by 50 dp when the view or bar is not found.
     */
    override fun onConfirm() {
        ToastUtils.makeToast(
            context,
            getString(
                R.string.tips_album_select_maximun,
                selectConfig.maxSelectCount - selectConfig.selectedCount
            ),
            Toast.LENGTH_SHORT,
            view?.findViewById<ConstraintLayout>(R.id.mTitleBar)?.height
                ?: DisplayUtils.dpToPx(context, 50f).toInt()
        ).show()
    }

    /**
     * Compares the strip size with the remaining capacity. With max 9 and 2 selected before, the
     * capacity is 7, so this returns true from the 7th picture on.
     */
    override fun canSelectMore(): Boolean {
        return adapter.getPictureList().size >= (selectConfig.maxSelectCount - selectConfig.selectedCount)
    }

    /**
     * Only turns off the host's refreshing state; nothing here opens a camera.
     */
    override fun openCamera() {
        listener?.setRefreshing(false)
    }
}
