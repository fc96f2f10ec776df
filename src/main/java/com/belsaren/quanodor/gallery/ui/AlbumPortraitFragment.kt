/*
 * Shows a three-column photo grid for picking pictures, fed by a presenter, with an animated
 * loading panel above it that runs through its phases and then gets out of the way. The presenter
 * starts loading in onViewCreated and delivers rows to onDataChanged, which tags pictures that are
 * already selected and moves the loading state forward. The panel goes from big loading, to
 * shrinking, to a "done" check mark, to a fade-out that slides the grid up, and finally to hidden.
 * Each phase's animator is created and started at most once per fragment instance, and
 * loadingState records which phase was reached last.
 */
package com.belsaren.quanodor.gallery.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import bolts.Task
import com.airbnb.lottie.LottieAnimationView
import com.belsaren.quanodor.free.widget.GuideAnimationLoader
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.listener.AlbumDataSource
import com.belsaren.quanodor.gallery.listener.PictureSelectListener
import com.belsaren.quanodor.gallery.model.GalleryCameraInfo
import com.belsaren.quanodor.gallery.model.LoadingState
import com.belsaren.quanodor.gallery.model.MediaSelectConfig
import com.belsaren.quanodor.gallery.model.Picture
import com.belsaren.quanodor.gallery.widget.GridSpacingDecoration
import quanodor.AlbumMediaAdapter
import quanodor.AlbumPortraitPresenter
import quanodor.BaseFragment
import quanodor.PhotoPageView
import quanodor.PreviewView
import kotlin.math.abs

class AlbumPortraitFragment : BaseFragment(), PhotoPageView, PreviewView.PreviewViewCallback {

    /**
     * Lazy, so whichever of setPresenterListener or onViewCreated touches it first creates it.
     */
    private val photosAdapter by lazy { AlbumMediaAdapter(this) }
    private val presenter by lazy { AlbumPortraitPresenter(this) }

    private var selectConfig: MediaSelectConfig? = null
    private var albumListener: PictureSelectListener? = null
    /**
     * Kept here, but the presenter also receives it in setPresenterListener.
     */
    private var presenterListener: AlbumDataSource? = null

    /**
     * Set when the shrink starts, so onDataChanged can start the fade-out once more than ten
     * seconds have passed.
     */
    private var lastLoadingStartTime = 0L
    /**
     * Set by startLoadingViewCompleteMode when it finds the shrink still running; the shrink's end
     * listener reads it to retry the completion.
     */
    private var smallLoadingRunning = false
    private var smallLoadingAnimator: ValueAnimator? = null
    private var hideLoadingAnimator: ValueAnimator? = null
    private var completeAnimator: ValueAnimator? = null

    companion object {
        private val DEBUG = false

        private const val EXTRA_SELECT_CONFIG = "extra_select_config"

        /**
         * The config travels in the arguments bundle; onViewCreated falls back to a default
         * MediaSelectConfig when it is absent.
         */
        fun newInstance(config: MediaSelectConfig) = AlbumPortraitFragment().apply {
            arguments = bundleOf(EXTRA_SELECT_CONFIG to config)
        }
    }

    private var loadingState = LoadingState.NORMAL

    override fun getHostActivity(): Activity? {
        return activity
    }

    fun setAlbumListener(listener: PictureSelectListener?) {
        albumListener = listener
    }

    fun setPresenterListener(listener: AlbumDataSource?) {
        presenterListener = listener
        // Passing the listener also creates the lazy presenter if it did not exist yet.
        presenter.setListener(listener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "onCreateView() called ")
        }
        return inflater.inflate(R.layout.fragment_album_portrait, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "onViewCreated() called ")
        }

        val bundleConfig = arguments?.getParcelable<MediaSelectConfig>(EXTRA_SELECT_CONFIG)
            ?: MediaSelectConfig()
        this.selectConfig = bundleConfig
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "init SelectConfig -> $selectConfig")
        }
        photosAdapter.setSelectConfig(bundleConfig)

        val itemsDecorationSize =
            resources.getDimensionPixelSize(R.dimen.media_grid_spacing)

        view.findViewById<RecyclerView>(R.id.list_view)?.apply {
            adapter = photosAdapter
            layoutManager =
                GridLayoutManager(context, 3)
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
            addItemDecoration(
                GridSpacingDecoration(
                    3,
                    itemsDecorationSize,
                    true,
                    false
                )
            )
        }

        view.findViewById<LottieAnimationView>(R.id.la_loading_view)?.apply {
            setImageAssetsFolder("anim")
            GuideAnimationLoader.playGuide(this, "portrait_scan.json")
        }
        // Rows come back through onDataChanged.
        presenter.loadData()
    }

    override fun onDataChanged(list: List<Any>) {
        if (activity == null || activity?.isDestroyed == true || activity?.isFinishing == true || !isAdded) {
            return
        }
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "showDataListToView() called ")
        }
        if (isActivityGone()) {
            return
        }
        // The camera tile, when enabled, always comes first, so with captureEnable set the list is
        // never empty and the no-photo layout cannot show.
        val picList = arrayListOf<Any>()
        if (selectConfig?.captureEnable == true) {
            picList.add(GalleryCameraInfo(R.drawable.photo_camera))
        }
        for (pic in list) {
            if (pic is Picture) {
                // A picture is marked selected when its path equals the path of any picture the
                // listener reports as selected; with no listener, nothing is marked.
                albumListener?.getSelectedPictures()?.apply {
                    if (any { TextUtils.equals(it.path, pic.path) }) {
                        pic.setSelected(true)
                    }
                }
            }
            picList.add(pic)
        }

        // The no-photo layout also hides the loading panel, which sets the state to HIDE_LOADING
        // before the branch below reads it.
        if (picList.isEmpty() && presenter.hasMore()) {
            showNoPhotoLayout()
        }

        // When NORMAL is still set here, data arrived before onResume, so the panel is hidden and
        // onResume will not show it.
        if (loadingState != LoadingState.NORMAL) {
            if (loadingState == LoadingState.BIG_LOADING) {
                // This moves the state to SMALL_LOADING, so the same call can go straight on to
                // request completion. That request usually finds the shrink running and is
                // replayed when the shrink ends.
                startSmallLoadingViewMode()
            }
            if (presenter.hasMore()) {
                if (picList.isNotEmpty() && loadingState == LoadingState.SMALL_LOADING) {
                    startLoadingViewCompleteMode()
                } else {
                    hideLoadingView()
                }
            } else if (loadingState == LoadingState.SMALL_LOADING && abs(System.currentTimeMillis() - lastLoadingStartTime) > 10 * 1000) {
                startHideLoadingViewMode()
            }
        } else {
            hideLoadingView()
        }

        // Items are handed over last, after the selection flags and the loading state are settled.
        photosAdapter.setItems(picList)
    }

    override fun onPause() {
        super.onPause()
        presenter.pause()
    }

    override fun onResume() {
        super.onResume()
        presenter.resume()
        // Only the first resume picks a loading mode; later resumes find a state other than
        // NORMAL.
        if (loadingState == LoadingState.NORMAL) {
            initLoadingViewState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    private fun initLoadingViewState() {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "initLoadingViewState() called ")
        }
        // On a fast device (level 6 or above, see DeviceUtils.getDeviceLevel) the loading panel is
        // skipped entirely.
        if ((albumListener?.getSelectedCount() ?: 0) >= 6) {
            // The panel is skipped when the listener reports six or more selected pictures. A
            // missing listener counts as zero, so the panel is shown.
            hideLoadingView()
        } else {
            showLoadingView()
        }
    }

    override fun showPhotos(
        photoList: ArrayList<Picture>,
        position: Int
    ) {
        // Hands the whole list and the tapped index to the listener, titled with the portrait
        // string.
        albumListener?.onPreview(photoList, position, getString(R.string.portrait_title))
    }

    /**
     * Ends in the final state whether or not the panel was visible. The view work only runs while
     * the panel is still visible, so calling this twice is harmless.
     */
    private fun hideLoadingView() {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "hideLoadingView() called ")
        }
        loadingState = LoadingState.HIDE_LOADING
        if (view?.findViewById<LinearLayout>(R.id.ll_loading_view)?.visibility == View.VISIBLE) {
            view?.findViewById<LottieAnimationView>(R.id.la_loading_view)?.apply {
                visibility = View.GONE
                cancelAnimation()
                // Clearing the image drops the Lottie frame or the check mark set during
                // completion.
                setImageBitmap(null)
            }
            view?.findViewById<LinearLayout>(R.id.ll_loading_view)?.visibility = View.GONE

            (view?.findViewById<RecyclerView>(R.id.list_view)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                // 0 is ConstraintLayout's parent id and -1 its unset value, so the grid is pinned
                // to the parent's top instead of the panel's bottom.
                topToTop = 0
                topToBottom = -1

                view?.findViewById<RecyclerView>(R.id.list_view)?.layoutParams = this
            }
        }
    }

    private fun joinHideLoadingViewMode() {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "joinHideLoadingViewMode() called ")
        }
        // The grid's tag holds the starting margin of the slide, so this runs once per hide.
        // showLoadingView clears the tag again.
        if (view?.findViewById<RecyclerView>(R.id.list_view)?.tag != null) {
            return
        }
        // The panel's bottom edge in its parent. With top 120 and height 300 the margin is 420, so
        // the grid stays where it was when it is re-pinned to the parent top.
        val topMargin =
            (view?.findViewById<LinearLayout>(R.id.ll_loading_view)?.top ?: 0) +
                    (view?.findViewById<LinearLayout>(R.id.ll_loading_view)?.height
                        ?: 0)
        (view?.findViewById<RecyclerView>(R.id.list_view)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply params@{
            topToTop = 0
            topToBottom = -1
            this.topMargin = topMargin

            view?.findViewById<RecyclerView>(R.id.list_view)?.apply {
                layoutParams = this@params
                tag = topMargin
            }
        }
    }

    private fun showNoPhotoLayout() {
        view?.findViewById<LinearLayout>(R.id.no_photo_gallery_layout)?.visibility =
            View.VISIBLE
        hideLoadingView()
    }

    private fun showLoadingView() {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "showLoadingView() called ")
        }
        loadingState = LoadingState.BIG_LOADING
        view?.findViewById<LinearLayout>(R.id.ll_loading_view)?.visibility =
            View.VISIBLE
        (view?.findViewById<RecyclerView>(R.id.list_view)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply params@{
            // The reverse of the hide: the grid's top is constrained to the panel's bottom, and
            // the stored slide margin is dropped.
            topToTop = -1
            topToBottom = R.id.ll_loading_view

            view?.findViewById<RecyclerView>(R.id.list_view)?.apply {
                layoutParams = this@params
                tag = null
            }

            view?.findViewById<LottieAnimationView>(R.id.la_loading_view)?.apply {
                visibility = View.VISIBLE
                playAnimation()
            }
        }
    }

    private fun startSmallLoadingViewMode() {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "startSmallLoadingViewMode() called ")
        }
        // Starts the ten-second clock that onDataChanged checks while no more data is coming.
        lastLoadingStartTime = System.currentTimeMillis()
        loadingState = LoadingState.SMALL_LOADING
        val loadingViewSize =
            resources.getDimension(R.dimen.portrait_loading_view_size)
        val loadingViewSmallSize =
            resources.getDimension(R.dimen.portrait_loading_view_min_size)
        val loadingTitleSize = resources.getDimension(R.dimen.dimen_30dp)
        val loadingTitleSmallSize =
            resources.getDimension(R.dimen.dp_18)

        (view?.findViewById<LinearLayout>(R.id.ll_loading_view)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply loadingParams@{
            // The animator is only built once; a later call only resets the start time and the
            // state.
            if (smallLoadingAnimator == null) {
                val va = ValueAnimator.ofFloat(0f, 1f)
                va.duration = 500
                va.addUpdateListener {
                    (it.animatedValue as? Float)?.apply {
                        // Over 500 ms the bias moves from 0.26 to 0.06, and the animation and
                        // title heights shrink linearly to their small sizes. At progress 0.5 the
                        // bias is 0.16, and the size is midway between the two dimensions.
                        verticalBias = 0.26f - 0.2f * this

                        (loadingViewSize - (loadingViewSize - loadingViewSmallSize) * this).toInt()
                            .apply size@{
                                view?.findViewById<LottieAnimationView>(R.id.la_loading_view)?.apply {
                                    layoutParams?.apply {
                                        width = this@size
                                        height = this@size
                                    }
                                }
                            }

                        (loadingTitleSize - (loadingTitleSize - loadingTitleSmallSize) * this).toInt()
                            .apply titleHeight@{
                                view?.findViewById<TextView>(R.id.tv_loading_title)
                                    ?.apply {
                                        layoutParams?.apply {
                                            height = this@titleHeight
                                        }
                                    }
                            }

                        view?.findViewById<LinearLayout>(R.id.ll_loading_view)
                            ?.apply {
                                // The shared panel params are reassigned on each frame so that the
                                // new vertical bias is applied.
                                layoutParams = this@loadingParams
                            }
                    }
                }
                va.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (isActivityGone()) {
                            return
                        }
                        // a completion request arrived while shrinking; run it once the shrink is done
                        if (smallLoadingRunning) {
                            // The 250 ms delay runs on the UI thread and is checked again against
                            // the activity, since it may have closed in the meantime.
                            Task.delay(250).onSuccess({
                                if (isActivityGone()) {
                                    return@onSuccess null
                                }
                                startLoadingViewCompleteMode()
                                null
                            }, Task.UI_THREAD_EXECUTOR)
                        }
                    }
                })
                smallLoadingAnimator = va
                va.start()
            }
        }
    }

    private fun startLoadingViewCompleteMode() {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "startLoadingViewCompleteMode() called ")
        }
        // If the shrink is still animating, the request is only recorded. The shrink's end
        // listener replays it after 250 ms, and by then the animator has ended.
        smallLoadingRunning = smallLoadingAnimator?.isRunning ?: false
        if (smallLoadingRunning) {
            return
        }
        loadingState = LoadingState.LOADING_COMPLETE
        if (completeAnimator == null) {
            val va = ValueAnimator.ofFloat(0f, 1f)
            va.duration = 500
            va.addUpdateListener {
                view?.findViewById<LottieAnimationView>(R.id.la_loading_view)
                    ?.apply {
                        // Fades the check mark in from 0 to 1 over 500 ms. The value defaults to
                        // fully opaque if it cannot be read.
                        alpha = (it.animatedValue as? Float) ?: 1f
                    }
            }
            va.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    view?.findViewById<LottieAnimationView>(R.id.la_loading_view)
                        ?.apply {
                            // The Lottie view is reused as a plain image view for the completion
                            // mark, next to the "done" title.
                            setImageResource(R.drawable.ic_album_select_state_checked)
                            alpha = 0f
                        }
                    view?.findViewById<TextView>(R.id.tv_loading_title)?.apply {
                        setText(R.string.done)
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isActivityGone()) {
                        return
                    }
                    // The completion leads into the fade-out, and from there to the final hide.
                    startHideLoadingViewMode()
                }
            })
            completeAnimator = va
            va.start()
        }
    }

    private fun startHideLoadingViewMode() {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "startHideLoadingViewMode() called ")
        }
        // Like the other phases, the animator is created once, so repeated calls only update the
        // state.
        loadingState = LoadingState.HIDE_LOADING
        if (hideLoadingAnimator == null) {
            val va = ValueAnimator.ofFloat(0f, 1f)
            va.duration = 500
            va.addUpdateListener {
                // Makes sure the starting margin is captured before the first frame reads it. The
                // start listener also calls this, and the tag check makes the second call a no-op.
                if (view?.findViewById<RecyclerView>(R.id.list_view)?.tag == null) {
                    joinHideLoadingViewMode()
                }
                (it.animatedValue as? Float)?.apply progress@{
                    (view?.findViewById<RecyclerView>(R.id.list_view)?.tag as? Int)?.apply startMargin@{
                        (toFloat() - toFloat() * this@progress).toInt()
                            .apply margin@{
                                (view?.findViewById<RecyclerView>(R.id.list_view)?.layoutParams as? ConstraintLayout.LayoutParams)?.apply params@{
                                    view?.findViewById<RecyclerView>(R.id.list_view)
                                        ?.apply {
                                            // The margin is start × (1 − progress): from 420,
                                            // progress 0.5 gives 210 and progress 1 gives 0. It is
                                            // clamped so it never goes above the start value.
                                            topMargin =
                                                if (this@margin <= this@startMargin) this@margin else this@startMargin
                                            layoutParams = this@params
                                        }

                                    view?.findViewById<LinearLayout>(R.id.ll_loading_view)
                                        ?.apply {
                                            // The panel fades out in step with the grid sliding
                                            // up.
                                            alpha = 1f - this@progress
                                        }
                                }
                            }
                    }
                }
            }
            va.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    joinHideLoadingViewMode()
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isActivityGone()) {
                        return
                    }
                    // Runs only once the grid has reached the parent's top, then removes the panel
                    // for good.
                    hideLoadingView()
                }
            })
            hideLoadingAnimator = va
            va.start()
        }
    }

    /**
     * With no activity attached, this counts as gone, so the callbacks stop.
     */
    private fun isActivityGone(): Boolean {
        return activity?.let {
            it.isFinishing || it.isDestroyed
        } ?: true
    }

    fun updateSelection(ids: MutableList<Long>, picture: Picture) {
        photosAdapter.apply {
            // Replaces the adapter's selected ids before clearing the one picture.
            setSelectedIds(ids)
            unselectPicture(picture)
        }
    }

    fun refreshSelection(ids: MutableList<Long>) {
        photosAdapter.apply {
            setSelectedIds(ids)
            // Rebinds every cell, because any cell's selection may have changed.
            notifyDataSetChanged()
        }
    }

    override fun showPhoto(
        picture: Picture,
        position: Int
    ) {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "onItemSelected -> picture: ${picture.path}")
        }
        // Forwards the picture to the listener's selection callback.
        albumListener?.onPictureSelected(picture)
    }

    override fun onPhotoSelected(
        picture: Picture,
        position: Int
    ) {
        if (DEBUG) {
            Log.i("AlbumPortraitFragment", "onItemDeleted -> picture: ${picture.path}")
        }
        // Forwards the picture to the listener's removal callback.
        albumListener?.onPictureRemoved(picture)
    }

    override fun onConfirm() {
        albumListener?.onConfirm()
    }

    override fun openCamera() {
        if (DEBUG) {
            Log.d("AlbumPortraitFragment", "openCamera() called ")
        }
        albumListener?.openCamera()
    }

    override fun canSelectMore(): Boolean {
        // With no listener, nothing more can be selected.
        return albumListener?.canSelectMore() ?: false
    }
}
