/*
 * Hosts a three-column photo grid whose adapter mixes pictures, native ads and full-width rows,
 * and forwards lifecycle, clicks and back presses to a presenter set through setPresenter. The
 * presenter pushes content back through showPictures, showPictureList, showItem and
 * showItemAnimated, which write into the lazily built adapter. Scroll state drives Glide: settling
 * pauses image loading, and going idle resumes it and asks the adapter to replace ads in the
 * visible range. Spacing and scale type stored before onViewCreated are applied to the adapter
 * there. The cutout entry point also shows a one-time guide overlay that back presses dismiss
 * first.
 */
package defPackage

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.belsaren.quanodor.gallery.model.GalleryCameraInfo
import com.belsaren.quanodor.gallery.model.Picture
import com.fennomex.camera.lite.R
import com.fennomex.camera.lite.statistics.EventReporter
import com.fennomex.camera.lite.utils.ClickUtils

import quanodor.BaseFragment
import quanodor.BasePresenter
import quanodor.GuideView
import quanodor.FeatureSwitch
import quanodor.GalleryCallback
import quanodor.GalleryTimelineAdapter
import quanodor.GalleryViewContract
import quanodor.ListUtils
import quanodor.NativeAdBean

class GalleryTimelineFragment : BaseFragment(), GalleryViewContract.GalleryView, GalleryCallback {

    private var presenter: GalleryViewContract.GalleryPresenterExtra? = null
    private lateinit var layoutManager: GridLayoutManager
    /**
     * Built on first access; if the fragment has no context at that moment the delegate caches
     * null and every later adapter call is skipped.
     */
    private val timelineAdapter: GalleryTimelineAdapter? by lazy {
        context?.let { GalleryTimelineAdapter(it) }
    }
    private var pendingSpacing: Int? = null
    private var scaleType: ImageView.ScaleType? = null
    private var cutoutGuide: GuideView? = null
    private var sourceTag: String? = null
    /**
     * Only the value "cutout" changes behaviour, enabling the guide path in showPictures.
     */
    private var entryPoint: String? = ""

    fun getActivity3(): Activity? {
        return activity
    }

    fun setEntryPoint(entryPoint: String?) {
        this.entryPoint = entryPoint
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.ptu.photoeditor.R.layout.fragment_gallery_timeline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Three spans per row; the span lookup set in bindListeners decides which items take all
        // three.
        layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = timelineAdapter
        // Values set through setPendingSpacing or setScaleType before this point reach the adapter
        // here; setting them later only updates the fields.
        pendingSpacing?.let { spacing -> timelineAdapter?.setPlaceholderResource(spacing) }
        scaleType?.let { type -> timelineAdapter?.setScaleType(type) }
        bindListeners()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter must be set before this runs, or neither it nor the adapter's ad source is
        // wired.
        presenter?.onResume()
        timelineAdapter?.setAdSource(presenter)
    }


    private fun bindListeners() {
        timelineAdapter?.setItemListener(this)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Example: an item the adapter marks as full width gets span 3 and fills its row,
                // while a picture gets 1 and shares a row with two others.
                return if (timelineAdapter?.isFullWidthItem(position) == true) {
                    3
                } else {
                    1
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only settling pauses and only idle resumes, so loading continues while the user
                // drags with a finger and stops during a fling.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    context?.let {
                        Glide.with(it).pauseRequests()
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val ctx = activity
                    // A gone or closing activity, or a released presenter, skips both the resume
                    // and the ad report.
                    if (ctx == null || ctx.isDestroyed || ctx.isFinishing || presenter == null) {
                        return
                    }
                    Glide.with(ctx).resumeRequests()
                    reportVisibleRange()
                }
            }
        })
        requireView().findViewById<LinearLayout>(R.id.no_photo_layout).setOnClickListener {
            if (!ClickUtils.isClickAllowed()) return@setOnClickListener
            presenter?.onRefresh()
        }

        // Binding the click on inflate means the listener exists only once showPictureList has
        // made the stub visible.
        requireView().findViewById<ViewStub>(R.id.new_photo_viewStub).setOnInflateListener { _, inflated ->
            bindNewPhotoClick()
        }
    }

    private fun reportVisibleRange() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = recyclerView?.layoutManager
        if (layoutManager is GridLayoutManager) {
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            // Positions come from the grid as it stands now, so calling this before layout gives
            // no useful range.
            timelineAdapter?.replaceAdsInRange(first, last)
        }
    }

    private fun bindNewPhotoClick() {
        requireView().findViewById<FrameLayout>(R.id.new_photo_layout).setOnClickListener {
            if (!ClickUtils.isClickAllowed()) return@setOnClickListener
            // Tapping the new-photo header pauses the presenter, after the same click throttle as
            // the empty view.
            presenter?.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        // Fragment resume and pause are mapped to the presenter's start and stop, while its resume
        // runs once from onActivityCreated.
        presenter?.onStart()
    }

    override fun onPause() {
        super.onPause()
        presenter?.onStop()
    }


    override val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.recyclerView)


    override fun showItemAnimated(position: Int, nativeAd: NativeAdBean, animated: Boolean) {
        timelineAdapter?.insertAd(position, nativeAd, animated)
    }

    override fun showItem(position: Int, nativeAd: NativeAdBean) {
        timelineAdapter?.replaceAd(position, nativeAd)
    }

    override fun showPictureList(pictureData: List<Picture>) {
        // An empty list leaves the header hidden and its title unchanged.
        if (pictureData.isEmpty()) {
            return
        }

        //new photo view's title
        val newPhotoViewStub = requireView().findViewById<ViewStub>(R.id.new_photo_viewStub)
        if (newPhotoViewStub != null) {
            // Making a ViewStub visible inflates it and removes it from the hierarchy, so later
            // calls find it null and show the inflated layout instead.
            newPhotoViewStub.visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.new_photo_layout)?.visibility = View.VISIBLE
        }
        val photoCount = pictureData.size
        val title: String =
            if (photoCount > 1) {
                String.format(
                    context!!.getString(com.ellevan.edit.R.string.gallery_photo_found_title),
                    photoCount
                )
            } else {
                String.format(
                    context!!.getString(com.ellevan.edit.R.string.gallery_photo_found_title_single),
                    photoCount
                )
            }

        //load new photos
        if (activity == null || activity?.isDestroyed() == true) {
            return;
        }

        if (activity == null || activity?.isFinishing() == true) {
            return;
        }
        // With two or more photos the first two are shown, the first in newphoto1; with exactly
        // one it goes into newphoto2 and newphoto1 is left as it was.
        if (pictureData.size > 1) {
            context?.let {
                Glide.with(it).load(pictureData[0].path)
                    .skipMemoryCache(true)
                    .into(requireView().findViewById<ImageView>(R.id.newphoto1))
                Glide.with(it).load(pictureData[1].path)
                    .skipMemoryCache(true)
                    .into(requireView().findViewById<ImageView>(R.id.newphoto2))
            }
        } else if (pictureData.size == 1) {
            context?.let {
                Glide.with(it).load(pictureData[0].path)
                    .skipMemoryCache(true)
                    .into(requireView().findViewById<ImageView>(R.id.newphoto2))
            }
        }

        val textView = requireView().findViewById<TextView>(R.id.newphoto_title)
        textView.text = title
    }

    override fun hideLoading() {
        // Hides the header once the stub has been inflated or the layout is present; while the
        // stub is still pending there is nothing visible to hide.
        if (requireView().findViewById<ViewStub>(R.id.new_photo_viewStub) == null || requireView().findViewById<FrameLayout>(
                R.id.new_photo_layout
            ) != null
        )
            requireView().findViewById<FrameLayout>(R.id.new_photo_layout).visibility = View.GONE
    }

    override fun setPresenter(presenter: BasePresenter?) {
        // The cast requires a GalleryPresenterExtra; any other type, or null, makes it throw.
        this.presenter = presenter as GalleryViewContract.GalleryPresenterExtra
    }

    fun setPendingSpacing(spacing: Int) {
        pendingSpacing = spacing
    }

    fun setScaleType(scaleType:ImageView.ScaleType){
        this.scaleType = scaleType
    }

    fun setCutoutGuide(cutoutGuide: GuideView?){
        this.cutoutGuide = cutoutGuide
    }

    fun setSourceTag(tag: String?) {
        this.sourceTag = tag
    }

    override fun showPictures(data: List<Any>) {
        // The guide path is taken only when the flag is false and the entry point is "cutout";
        // every other case uses the sample image path.
        val guidePlayed = FeatureSwitch.getBoolean("key_gallery_already_show_guide",false)
        if(guidePlayed || entryPoint != "cutout"){
            timelineAdapter?.setSampleImagePath(sourceTag)
        }else{
            timelineAdapter?.enableGuide()
        }
        if (data.isNotEmpty()){
            requireView().findViewById<LinearLayout>(R.id.no_photo_layout).visibility = View.GONE
            timelineAdapter?.setData(data)
        }else{
            if (guidePlayed || entryPoint != "cutout") {
                timelineAdapter?.setData(ListUtils.emptyList())
                // Example: empty data from the gallery entry point clears the grid and shows the
                // empty view, while empty data from "cutout" with the guide unseen shows one
                // camera tile instead.
                showNoPhotoLayout()
            }else{
                val sampleList = ArrayList<Any>()
                sampleList.add(GalleryCameraInfo(com.ellevan.edit.R.drawable.photo_camera))
                timelineAdapter?.setData(sampleList)
            }
        }


        // Delayed so the grid has laid out the new data before visible positions are read.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).postDelayed(::reportVisibleRange,500L)
        if(!guidePlayed && entryPoint == "cutout"){
            requireView().findViewById<RecyclerView>(R.id.recyclerView).postDelayed({
                // Kept in the field so onBackPressed can dismiss the overlay while it is shown.
                cutoutGuide = GuideHelper.showCutoutGuide(context,timelineAdapter?.guideImageView)
            },10L)
        }
    }

    override fun onItemClick(view: View?, position: Int) {
       val mediaResource = timelineAdapter?.getItemAt(position)
        if (mediaResource != null) {
            presenter?.onItemClick(mediaResource)
        }
    }

    override fun onItemLongClick(view: View?, position: Int): Boolean {
        return false
    }

    override fun onBackPressed(): Boolean {
        cutoutGuide?.let {
            if(it.isShown){
                it.dismiss()
                EventReporter.logClickEvent("cutout_guide",null,null,"back","gallery_page",null,null,null)
                // A back press that closes the guide returns false and never reaches the
                // presenter.
                return false
            }
        }
        return if (presenter != null)
            // Without a presenter the fragment returns true.
            presenter!!.onBackPressed()
        else
            true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Adapter state is cleared before the presenter is destroyed and dropped, so later
        // lifecycle calls on this fragment skip the presenter.
        timelineAdapter?.clearState()
        presenter?.onDestroy()
        presenter = null
    }

    private fun showNoPhotoLayout() {
        requireView().findViewById<LinearLayout>(R.id.no_photo_layout).visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
