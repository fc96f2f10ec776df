/*
 * Loads pictures off the main thread and sends a picture tap to an editor, to a result returned to
 * the caller, or to a detail screen. Every onStart triggers a fresh load. Results come back on the
 * UI thread and reach the view only while its activity is alive. The destination of a tap depends
 * only on the GalleryIntentInfo fields, checked in a fixed order.
 */
package quanodor

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import bolts.Task
import com.belsaren.quanodor.free.model.DownloadTask
import com.belsaren.quanodor.gallery.model.Picture
import com.belsaren.quanodor.gallery.utils.MediaUtils
import com.fennomex.camera.lite.AdLauncher
import com.fennomex.camera.lite.utils.ClickUtils
import com.fennomex.camera.lite.utils.FileUtils2
import defPackage.CutoutEditActivity
import defPackage.ImageDetailActivity
import java.io.File

class GalleryPresenter(
    private val view: GalleryViewContract.GalleryView,
    private val intentInfo: GalleryIntentInfo
) : GalleryViewContract.AbstractGalleryPresenter() {

    override fun loadPictures() {
        // MediaUtils.getStickerPictures runs on a background thread; the continuation runs on
        // UI_THREAD_EXECUTOR, so the view is touched only on the UI thread.
        Task.callInBackground<Any> { MediaUtils.getStickerPictures(view.getActivity()) }
            .onSuccess( { task ->
                if (task == null || task.result == null) {
                } else {
                    // The activity may have closed during the load; a missing or finishing
                    // activity means the result is discarded.
                    if (isActivityFinishing()) {
                        return@onSuccess null
                    }
                    view.showPictures(task.result as MutableList<Picture>)
                }

                null
            }, Task.UI_THREAD_EXECUTOR)
    }

    override fun onStart() {
        super.onStart()
        loadPictures()
    }

    override fun isAutoLoad(): Boolean {
        return true
    }

    override fun onDestroy() {

    }

    override fun onItemClick(info: Any) {
        // Rapid repeat taps rejected by ClickUtils are ignored before anything else is checked.
        if (!ClickUtils.isClickAllowed()) {
            return
        }

        if (isActivityFinishing()) {
            return
        }
        val bean: Picture = info as? Picture ?: return
        var activity: Activity? = view.getActivity()
        var path = bean.path

        if (activity != null) {
            var fromSource = intentInfo.fromSource
            // Checks run in this order: doLaunchEditing first, then a nonzero sourceMode, then
            // external or choose-image requests, and otherwise the detail screen. For example,
            // doLaunchEditing false with sourceMode 21 opens the cutout editor even when
            // mIsFromOuter is true.
            if(intentInfo.doLaunchEditing){
                AdLauncher.openPhotoEditor(activity, path, "gallery_page", fromSource)
            } else{
                if(intentInfo.sourceMode != 0){
                    if(intentInfo.sourceMode == 21){
                        // The cutout editor receives the page and source through this DownloadTask
                        // rather than as separate arguments.
                        var downloadTaskBean = DownloadTask()
                        downloadTaskBean.fromPage = "gallery_page"
                        downloadTaskBean.fromSource = fromSource
                        CutoutEditActivity.launchProjectEdit(activity, downloadTaskBean, path, true)
                    } else{
                        AdLauncher.openPhotoEditorAt(activity, path, "gallery_page", fromSource, intentInfo.toWhere)
                    }
                } else{
                    if(intentInfo.mIsFromOuter){
                        /* 外部app调用  这里和调用结果包装*/
                        if (!TextUtils.isEmpty(path)) {
                            val imageFile = File(path)
                            // Puts the URI that FileUtils2 builds for the file into the result
                            // intent's data and closes the gallery; an empty path leaves the
                            // screen open with no result set.
                            activity.setResult(Activity.RESULT_OK, android.content.Intent(null, FileUtils2.getUriForFile(activity, imageFile)))
                            activity.finish()
                        }
                    } else if(intentInfo.chooseImageMode){
                        if (!TextUtils.isEmpty(path)) {
                            val imageFile = File(path)
                            activity.setResult(Activity.RESULT_OK, android.content.Intent(null, FileUtils2.getUriForFile(activity, imageFile)))
                            activity.finish()
                        }
                    } else{
                        // Opens the detail screen scoped to the tapped picture's bucket, with the
                        // grid button hidden.
                        val intent =  Intent(activity, ImageDetailActivity::class.java)
                        intent.putExtra("showGridButton", false)
                        intent.putExtra("isFromDCIM", false)
                        intent.putExtra("bucketAvailable", true)
                        intent.putExtra("bucketID", bean.getBucketId())
                        intent.putExtra("bucketName", bean.getBucketName())
                        intent.putExtra("imagePath", path)
                        intent.putExtra("form_source", "photos_list")
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Treats a missing activity the same as a finishing one, so callers bail out in both cases.
     */
    private fun isActivityFinishing(): Boolean {
        if (view.getActivity() == null) {
            return true
        }
        var activity: Activity = view.getActivity()!!
        if (activity.isFinishing) {
            return true
        }
        return false
    }


}
