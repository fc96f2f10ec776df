/*
 * Loads pictures through a PictureLoader, groups them by date on a background thread and shows
 * them in the free-gallery list view. A clicked picture is opened according to GalleryIntentInfo.
 * start must run first: it creates the loader, and until then onStart, onStop, the event handler
 * and onPicturesLoaded do nothing. The presenter registers with the event bus on construction, and
 * onDestroy unregisters it and drops the loader.
 */
package quanodor

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import bolts.Task
import com.belsaren.quanodor.free.model.DownloadTask
import com.belsaren.quanodor.gallery.listener.PictureLoadListener
import com.belsaren.quanodor.gallery.model.Picture
import com.fennomex.camera.lite.AdLauncher
import com.fennomex.camera.lite.statistics.EventReporter2
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.FileUtils2
import defPackage.ImageDetailActivity
import java.io.File
import java.util.LinkedHashMap
import org.greenrobot.eventbus.Subscribe

/**
 * Presenter for portrait mode picture display.
 */
class PortraitPresenter(
    private val view: FreeGalleryContract.FreeGalleryListView,
    private val intentInfo: GalleryIntentInfo
) : PictureLoadListener, EventBusUtils.Registrable, FreeGalleryContract.FreeGalleryPresenter {

    /**
     * Null until start and null again after onDestroy; every use goes through a null check.
     */
    private var portraitManager: PictureLoader? = null

    /**
     * Holds the flag from the last onPicturesLoaded call and is what isFreeMode reports.
     */
    private var loading = false

    init {
        EventBusUtils.register(this)
    }

    override fun start() {
        portraitManager = PictureLoader()
        portraitManager?.addListener(this)
        portraitManager?.load()
    }

    override fun onItemClick(clickedItem: Any) {
        if (!ClickUtils.isNotFastClick()) return
        if (isInvalid) return
        when (clickedItem) {
            is Picture -> openPicture(clickedItem)
        }
    }

    /**
     * The loader is captured in a local before the background task starts, so grouping uses the
     * same loader even if onDestroy clears the field meanwhile. The grouped list is shown on the
     * UI thread only while the activity exists and is not finishing.
     */
    override fun onPicturesLoaded(loaded: Boolean) {
        loading = loaded
        val manager = portraitManager
        if (manager != null) {
            Task.callInBackground {
                return@callInBackground groupByDate(manager.pictures)
            }.onSuccess({ t ->
                if (!isInvalid) {
                    val items = t.getResult()
                    if (items != null) {
                        view.showPictures(items)
                    }
                    return@onSuccess null
                }
                null
            }, Task.UI_THREAD_EXECUTOR)
        }
    }

    override fun isFreeMode(): Boolean {
        return loading
    }

    override fun onStart() {
        portraitManager?.resume()
    }

    override fun onStop() {
        portraitManager?.cancel()
    }

    /**
     * Code 11 messages must carry the removed picture's path as a String, which is taken out of
     * the loader. Other codes and null messages are ignored.
     */
    @Subscribe
    fun onEventMainThread(eventMessage: EventBusUtils.EventMessage<*>?) {
        if (eventMessage?.code == 11) {
            val path = eventMessage.data as String
            portraitManager?.removePicture(path)
        }
    }

    override fun onDestroy() {
        EventBusUtils.unregister(this)
        portraitManager = null
    }

    override fun isAutoLoad(): Boolean {
        return true
    }

    /**
     * Dates keep their first-seen order, and pictures sharing a dateStr are gathered under one
     * header. Example: [p1(d1), p2(d2), p3(d1)] gives [d1, p1, p3, d2, p2].
     */
    private fun groupByDate(pictures: List<Picture>): List<Any> {
        val map = LinkedHashMap<String, MutableList<Picture>>()
        for (i in pictures.indices) {
            val picture = pictures[i]
            if (map.containsKey(picture.dateStr)) {
                map[picture.dateStr]?.add(pictures[i])
            } else {
                val arrayList = arrayListOf(picture)
                map[picture.dateStr] = arrayList
            }
        }

        val pics = mutableListOf<Any>()
        for (key in map.keys) {
            pics.add(key)
            map[key]?.let { pics.addAll(it) }
        }

        return pics
    }

    /**
     * Nothing happens without an activity. Otherwise the click is reported first, then the first
     * matching branch runs: editing, a non-zero sourceMode (21 opens the cutout editor), outer
     * mode, choose-image mode, then the detail screen. The outer and choose-image branches act the
     * same way: an empty or null path does nothing; otherwise the file's Uri is returned as the
     * result.
     */
    private fun openPicture(picture: Picture) {
        val pictureUrl = picture.path
        val context = view.getActivity()
        val formSource = intentInfo.fromSource
        if (context != null) {
            EventReporter2.reportContainerEvent("gallery_photo_click", formSource, null, null, "portrait")
            when {
                intentInfo.doLaunchEditing -> {
                    AdLauncher.openPhotoEditor(context, pictureUrl, "gallery_page", formSource)
                }
                intentInfo.sourceMode != 0 -> {
                    if (intentInfo.sourceMode == 21) {
                        val downloadTask = DownloadTask().also {
                            it.pageTag = formSource
                            it.sourceTag = "gallery_page"
                        }
                        AdLauncher.openCutoutEditor(context, downloadTask, pictureUrl)
                    } else {
                        AdLauncher.openPhotoEditorAt(context, pictureUrl, "gallery_page", formSource, intentInfo.toWhere)
                    }
                }
                intentInfo.mIsFromOuter -> {
                    if (!TextUtils.isEmpty(pictureUrl)) {
                        context.setResult(Activity.RESULT_OK, Intent(null, FileUtils2.getUri(context, File(pictureUrl!!))))
                        context.finish()
                    }
                }
                intentInfo.chooseImageMode -> {
                    if (!TextUtils.isEmpty(pictureUrl)) {
                        context.setResult(Activity.RESULT_OK, Intent(null, FileUtils2.getUri(context, File(pictureUrl!!))))
                        context.finish()
                    }
                }
                else -> {
                    EventReporter2.reportEvent("photos_page", "gallery_page")
                    val imageIntent = Intent(context, ImageDetailActivity::class.java)
                    imageIntent.putExtra("showGridButton", false)
                    imageIntent.putExtra("isFromDCIM", true)
                    imageIntent.putExtra("imagePath", pictureUrl)
                    imageIntent.putExtra("from_source", "photos_list")
                    context.startActivity(imageIntent)
                }
            }
        }
    }

    /**
     * True when there is no activity, so clicks and load results are dropped while the view is
     * detached.
     */
    private val isInvalid: Boolean
        get() {
            return view.getActivity()?.isFinishing ?: true
        }
}
