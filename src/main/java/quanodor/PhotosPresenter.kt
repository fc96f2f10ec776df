/*
 * Drives the photo gallery screen. It asks GalleryDataManager for pictures. When the PHOTO event
 * arrives, it groups them by date on a background thread, splices in ads and a camera tile, and
 * hands the list to the view on the UI thread. Alongside that list it builds photoItems, a row
 * layout of title rows and photo rows of up to three cells, and gives it to flowAdManager.
 * flowAdManager is lateinit and only onResume creates it, so onGalleryEvent, insertAd, pauseAds,
 * resumeAds and onDestroy rely on onResume having run. Clicks route a picture to an editor, to a
 * result for the calling activity or to a detail screen, according to GalleryIntentInfo.
 */
package quanodor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import bolts.Task
import com.ellevan.edit.R
import com.belsaren.quanodor.free.model.DownloadTask
import com.belsaren.quanodor.gallery.listener.GalleryActionListener
import com.belsaren.quanodor.gallery.model.GalleryCameraInfo
import com.belsaren.quanodor.gallery.model.GalleryEvent
import com.belsaren.quanodor.gallery.model.Picture
import com.fennomex.camera.lite.AdLauncher
import com.fennomex.camera.lite.ad.Ads
import com.fennomex.camera.lite.ad.NativeFlowAdManager
import com.fennomex.camera.lite.statistics.EventReporter2
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.FileUtils2
import defPackage.CutoutEditActivity
import defPackage.ImageDetailActivity
import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

class PhotosPresenter(
    private val view: GalleryViewContract.GalleryView,
    private val intentInfo: GalleryIntentInfo,
    private val contentListener: ContentListener,
    initialSource: String
) : GalleryActionListener, NativeFlowAdManager.AdEventListener,
    GalleryViewContract.GalleryPresenterExtra,
    NewPhotoNotifier.NewPhotoListener {

    /**
     * Rebuilt on every photo load. buildSections empties the old list before swapping in a new
     * one, so a reference to the earlier list taken elsewhere ends up empty.
     */
    var photoItems: ArrayList<FeedItem> = ArrayList()
        private set
    private var fromSource = initialSource
    /**
     * Cleared through setAllowAd; when false, insertAd adds nothing and the flow ad manager is not
     * started after a load.
     */
    private var allowAd = true
    /**
     * onStart sets this and onStop clears it, so a load that finishes while stopped shows pictures
     * but does not start flow ads.
     */
    private var resumed = true

    /**
     * Created, after releasing any earlier instance, each time initAdManagers finds an activity.
     */
    private lateinit var flowAdManager: NativeFlowAdManager
    var nativeFlowAdManager: NativeFlowAdManager? = null
        private set

    private var pendingTag: String? = null

    /**
     * onDestroy unregisters with the same "PhotosPresenter" key, so the two strings must match.
     */
    init {
        GalleryDataManager.getInstance().registerListener("PhotosPresenter", this)
    }

    override fun loadPictures() {
        GalleryDataManager.getInstance().load(GalleryEvent.PHOTO, 0)
    }

    override fun onGalleryEvent(event: GalleryEvent) {
        if (event == GalleryEvent.PHOTO) {
            val dm = GalleryDataManager.getInstance()
            val photoList = dm.getPictures()

            // The order matters. Grouping gives [date, pictures…] blocks. The camera tile is
            // inserted before buildSections, so it counts as a cell, while the top ad is inserted
            // after and does not. Example: ["d1", camera, p1, p2, "d2", p3] gives TITLE, PHOTO(3),
            // TITLE, PHOTO(1).
            Task.callInBackground {
                var items = groupByDate(photoList)
                if (items.isNotEmpty()) {
                    // When insertGalleryAds returns null, the grouped list is kept. Otherwise its
                    // returned list replaces it for all later steps.
                    nativeFlowAdManager?.insertGalleryAds(items)?.let { items = it }
                }
                if (items.isNotEmpty() && intentInfo.mEnableCameraIcon) {
                    val cameraInfo = GalleryCameraInfo(R.drawable.photo_camera)
                    // Index 1 is right after the first date header, so the tile becomes the first
                    // cell of the first group.
                    items.add(1, cameraInfo)
                }
                buildSections(items)
                flowAdManager.setFeedItems(photoItems)
                insertAd(items)
                items
            }.onSuccess({
                // Results are dropped when the activity is missing or finishing, because
                // isActivityFinishing treats a missing activity as finishing.
                if (it.result != null && !isActivityFinishing) {
                    view.showPictures(it.result)
                    // Flow ads start only if the guide check passes, ads are allowed and the
                    // screen is between onStart and onStop.
                    if (shouldShowGuide() && allowAd && resumed) {
                        flowAdManager.start()
                        flowAdManager.setAnchorPosition(0)
                        flowAdManager.setAdOffset(1)
                    }
                }
            }, Task.UI_THREAD_EXECUTOR)
        }
    }

    fun setAllowAd(allowAd: Boolean) {
        this.allowAd = allowAd
    }

    /**
     * Returns false only for the "cutout" source before the guide flag is set. Example: fromSource
     * "cutout" with the flag false yields false, so insertAd returns early and flow ads do not
     * start.
     */
    private fun shouldShowGuide(): Boolean {
        val guideShown = FeatureSwitch.getBoolean("key_gallery_already_show_guide", false)
        return guideShown || !"cutout".equals(fromSource)
    }

    /**
     * Marks the screen active before loading, so a load finishing now may start flow ads.
     */
    override fun onStart() {
        resumed = true
        loadPictures()
        NewPhotoNotifier.getInstance().setListener(this)
    }

    override fun onResume() {
        initAdManagers()
    }

    /**
     * Repeated fast clicks and clicks while the activity is gone or finishing are ignored. A
     * camera tile goes through onRefresh. A sample item ends the screen with RESULT_OK and an
     * Intent whose action is "guide".
     */
    override fun onItemClick(clickedItem: Any) {
        if (!ClickUtils.isNotFastClick() || isActivityFinishing) {
            return
        }
        when (clickedItem) {
            is Picture -> openPicture(clickedItem)
            is GalleryCameraInfo -> onRefresh()
            is GalleryGuideInfo -> {
                val downloadTask = DownloadTask().also {
                    it.pageTag = "gallery_page"
                    it.sourceTag = "guide"
                }
                CutoutEditActivity.launchProjectEdit(view.getActivity(), downloadTask, "guide", false)
            }
            is GallerySampleInfo -> {
                (view.getActivity() as Activity).run {
                    setResult(Activity.RESULT_OK, Intent("guide"))
                    finish()
                }
            }
        }
    }

    /**
     * Resets the new-photo notifier's last time, updates the content listener, hides loading and
     * reports the page source.
     */
    override fun onPause() {
        NewPhotoNotifier.getInstance().resetLastTime()
        contentListener.update(false, false, intentInfo.sourceMode, "new_photo_ui")
        view.hideLoading()
        EventReporter2.reportSourceEvent("new_photo_ui", "gallery_page")
    }

    /**
     * Nothing happens without an activity. The launch runs inside apply after the three extras are
     * put. In choose-image mode it also sets camera_to_gallery and launches for a result with
     * request code 2070.
     */
    override fun onRefresh() {
        view.getActivity()?.let { context ->
            val bundle = Bundle().apply {
                putBoolean("gallery_to_camera", true)
                putInt("EDIT_MODE", intentInfo.sourceMode)
                putString("form_source", intentInfo.fromSource)
                if (intentInfo.chooseImageMode) {
                    putBoolean("camera_to_gallery", intentInfo.chooseImageMode)
                    HomeLauncher.launchForResult(context, this, 2070)
                } else {
                    HomeLauncher.launch(context, this)
                }
            }
        }
    }

    /**
     * Both ad callbacks ignore events once the activity is gone or finishing, and drop a null
     * bean.
     */
    override fun onAdShownWithFlag(i: Int, nativeAdBean: NativeAdBean?, z: Boolean) {
        if (isActivityFinishing) return
        nativeAdBean?.let { view.showItemAnimated(i, it, z) }
    }

    override fun onAdShown(i: Int, nativeAdBean: NativeAdBean?) {
        if (isActivityFinishing) return
        nativeAdBean?.let { view.showItem(i, it) }
    }

    /**
     * Without an activity, neither manager is replaced. The old ones are released first, so each
     * onResume leaves exactly one fresh pair. flowAdManager uses id 39 for its top placement,
     * which is the same id insertAd gives its NativeAdBean. nativeFlowAdManager passes the same id
     * and key for both placements and runs in gallery display mode.
     */
    private fun initAdManagers() {
        view.getActivity()?.let { context ->
            if (this::flowAdManager.isInitialized) flowAdManager.release()
            nativeFlowAdManager?.release()
            flowAdManager = NativeFlowAdManager(
                context, 39, AdPlacementKeys.editFeedsTopKey,
                40, AdPlacementKeys.editFeedsKey,
                fromSource, this, view.recyclerView as ViewGroup
            )
            nativeFlowAdManager = NativeFlowAdManager(
                context, 65, "CN_Gallery_Native_Flow_0000",
                65, "CN_Gallery_Native_Flow_0000",
                fromSource, this, view.recyclerView as ViewGroup
            ).apply {
                setDisplayMode(NativeFlowAdManager.DisplayMode.GALLERY)
            }
        }
    }

    /**
     * The first matching branch wins: doLaunchEditing first, then a non-zero sourceMode, then
     * outer or choose-image mode, then the detail screen. sourceMode 21 opens the cutout editor
     * and other non-zero modes open the editor at toWhere. In result mode, a null or blank path
     * does nothing; otherwise the file's Uri is returned as the activity result.
     */
    private fun openPicture(picture: Picture) {
        val context = view.getActivity()
        val filePath = picture.path
        val formSource = intentInfo.fromSource
        when {
            context == null -> return
            intentInfo.doLaunchEditing -> {
                AdLauncher.openPhotoEditor(context, filePath, "gallery_page", formSource)
            }
            intentInfo.sourceMode != 0 -> {
                if (intentInfo.sourceMode == 21) {
                    AdLauncher.openCutoutEditor(context, DownloadTask().apply {
                        pageTag = formSource
                        sourceTag = "gallery_page"
                    }, filePath)
                } else {
                    AdLauncher.openPhotoEditorAt(context, filePath, "gallery_page", formSource, intentInfo.toWhere)
                }
            }
            intentInfo.mIsFromOuter || intentInfo.chooseImageMode -> {
                if (!filePath.isNullOrBlank()) {
                    context.setResult(Activity.RESULT_OK, Intent(null, FileUtils2.getUri(context, File(filePath))))
                    context.finish()
                }
            }
            else -> {
                EventReporter2.reportEvent("photos_page", "gallery_page")
                val imageIntent = Intent(context, ImageDetailActivity::class.java)
                imageIntent.putExtra("showGridButton", false)
                imageIntent.putExtra("isFromDCIM", true)
                imageIntent.putExtra("imagePath", filePath)
                imageIntent.putExtra("form_source", "photos_list")
                context.startActivity(imageIntent)
            }
        }
    }

    fun setPendingTag(tag: String?) {
        pendingTag = tag
    }

    fun setFromSource(source: String) {
        fromSource = source
    }

    /**
     * String entries are date headers; every other entry, including ads and the camera tile, is
     * counted as a cell of the current group. Pending cells are flushed as rows before each header
     * and once more at the end.
     */
    private fun buildSections(items: List<Any>) {
        photoItems.clear()
        photoItems = ArrayList()
        var pictureCount = 0
        for (item in items) {
            if (item is String) {
                addPhotoRows(pictureCount)
                pictureCount = 0
                photoItems.add(FeedItem(FeedItem.Type.TITLE, 1))
            } else {
                pictureCount++
            }
        }
        addPhotoRows(pictureCount)
    }

    /**
     * Splits a group into rows of three with a shorter last row. Example: 7 gives rows=3 and
     * remainder=1, so PHOTO(3), PHOTO(3), PHOTO(1). An input of 2 gives one PHOTO(2), and 0 adds
     * nothing.
     */
    private fun addPhotoRows(pictureCount: Int) {
        if (pictureCount <= 0) return
        var rows = pictureCount / 3
        val remainder = pictureCount % 3
        if (remainder > 0) rows++
        if (rows == 1) {
            photoItems.add(FeedItem(FeedItem.Type.PHOTO, pictureCount))
        } else {
            for (i in 0 until rows) {
                if (i == rows - 1 && remainder > 0) {
                    photoItems.add(FeedItem(FeedItem.Type.PHOTO, remainder))
                } else {
                    photoItems.add(FeedItem(FeedItem.Type.PHOTO, 3))
                }
            }
        }
    }

    /**
     * LinkedHashMap keeps dates in first-seen order and merges pictures with the same dateStr even
     * when they are not adjacent. Example: [p1(d1), p2(d2), p3(d1)] becomes [d1, p1, p3, d2, p2].
     */
    private fun groupByDate(pictures: List<Picture>): MutableList<Any> {
        val grouped = LinkedHashMap<String, MutableList<Picture>>()
        for (pic in pictures) {
            val list = grouped.getOrPut(pic.dateStr) { mutableListOf() }
            list.add(pic)
        }
        val items = mutableListOf<Any>()
        for ((date, photos) in grouped) {
            items.add(date)
            items.addAll(photos)
        }
        return items
    }

    /**
     * Nothing is added when the Ads interface reports loaded, the guide check fails or ads are
     * disallowed. The index must lie inside the list; size > position rules out appending at the
     * end. When no ad is ready, a PlaceholderAd holds the slot.
     */
    private fun insertAd(items: MutableList<Any>) {
        if (Ads.getInterface().isLoaded || !shouldShowGuide() || !allowAd) {
            return
        }
        val adManager = flowAdManager
        adManager.clearCurrentAd()
        adManager.setAnchorPosition(0)
        val position = adManager.adPosition
        if (adManager.canShowAd() && items.isNotEmpty() && position >= 0 && items.size > position) {
            val ad = adManager.currentAd ?: PlaceholderAd(null)
            items.add(position, NativeAdBean(39, ad))
        }
    }

    /**
     * pauseAds and resumeAds both require that onResume has already created flowAdManager.
     */
    fun pauseAds() {
        flowAdManager.checkAndRefill()
    }

    fun resumeAds() {
        flowAdManager.markPendingShow()
    }

    /**
     * True when there is no activity, so every caller treats a detached view as finishing.
     */
    private val isActivityFinishing: Boolean
        get() = view.getActivity()?.isFinishing ?: true

    /**
     * Detaches from the notifier so onNewPhoto stops firing, and clears resumed so later loads do
     * not start flow ads.
     */
    override fun onStop() {
        NewPhotoNotifier.getInstance().setListener(null)
        resumed = false
    }

    /**
     * Releases both ad managers and stops listening for gallery data events.
     */
    override fun onDestroy() {
        flowAdManager.release()
        nativeFlowAdManager?.release()
        GalleryDataManager.getInstance().unregisterListener("PhotosPresenter")
    }

    override fun onEvent(i: Int, bundle: Bundle?) {
    }

    override fun isAutoLoad(): Boolean {
        return true
    }

    /**
     * Only screens opened from home react. New pictures are pushed to the view only when the
     * notifier reports some.
     */
    override fun onNewPhoto() {
        val notifier = NewPhotoNotifier.getInstance()
        if (!intentInfo.mIsFromHome) {
            return
        }
        if (notifier.hasNewPictures()) {
            val newPhotos = notifier.newPictures
            view.showPictureList(newPhotos)
        }
    }
}
