/*
 * Connects the puzzle feature to the app. initPuzzle puts a statistics watcher and a PuzzleHost
 * callback on ReportHolder, and that callback answers the puzzle module's requests. The callback
 * names the photo picker class and saves bitmaps through ImageSaver with the context captured at
 * init. It also opens the editor, completion and moment upload screens. initPuzzle must run before
 * the puzzle module calls back, and each call installs new watcher and callback instances.
 */
package quanodor

import android.content.Context
import android.graphics.Bitmap
import android.app.Activity
import defPackage.EditActivityLauncher
import defPackage.MomentUploadActivity
import defPackage.PhotoEditActivity
import defPackage.SelectPhotoActivity
import com.belsaren.quanodor.free.community.activity.CommunityPublishLauncher
import com.belsaren.quanodor.free.community.bean.PublishBean
import com.belsaren.quanodor.free.model.DownloadTask
import com.belsaren.quanodor.free.square.bean.Mission
import com.fennomex.camera.lite.puzzle.PuzzleHost
import com.fennomex.camera.lite.puzzle.ReportHolder
import com.fennomex.camera.lite.statistics.StatisticsImpl

object PuzzleBootstrap {
    
    fun initPuzzle(context: Context) {
        ReportHolder.setWatcher(StatisticsImpl())
        ReportHolder.setCallback(PuzzleCallback(context))
    }
    
    /**
     * The context from initPuzzle is used only by the save calls. The methods that open screens
     * use the context or activity passed with each call.
     */
    private class PuzzleCallback(private val context: Context) : PuzzleHost {
        
        override fun getPhotoPickerClass(): Class<*> {
            return SelectPhotoActivity::class.java
        }
        
        /**
         * saveBitmap, getShareUrl and getSharePath all write the bitmap through ImageSaver. Only
         * getShareUrl may return null, and it passes false as its third argument.
         */
        override fun saveBitmap(bitmap: Bitmap): String {
            return ImageSaver.saveBitmap(context, bitmap)
        }
        
        override fun getShareUrl(bitmap: Bitmap): String? {
            return ImageSaver.saveShareImage(context, bitmap, false)
        }
        
        override fun getSharePath(bitmap: Bitmap): String {
            return ImageSaver.saveBitmapToFile(context, bitmap)
        }
        
        override fun openPhotoEditor(
            context: Context,
            puzzleType: String,
            pictureCount: Int,
            imagePath: String,
            mission: Mission?,
            fromSource: String,
        ) {
            // Every argument is passed straight through, including a null mission.
            PhotoEditActivity.startPuzzle(context, puzzleType, pictureCount, imagePath, mission, fromSource)
        }
        
        override fun openCompletePage(
            context: Context,
            puzzleType: String,
            pictureCount: Int,
            imagePath: String,
            sharePath: String?,
            mission: Mission?,
            fromSource: String,
        ) {
            // When the community flag is on, the images go to the publish screen tagged "puzzle",
            // and mission, puzzleType and pictureCount are unused. Otherwise the editor gets them,
            // with a missing second image passed as an empty string.
            if (isPrimaryFlagEnabled()) {
                // The bean uses imagePath as the video preview and the share path, which may be
                // null, as the template image.
                val publishBean = PublishBean(
                    videoPreviewPath = imagePath,
                    templateImagePath = sharePath,
                    from = "puzzle"
                )
                // Both branches build a fresh DownloadTask, and the only field set on it is
                // fromSource.
                val downloadTask = DownloadTask()
                downloadTask.fromSource = fromSource
                CommunityPublishLauncher.launch(
                    context, publishBean, downloadTask
                )
            } else {
                val downloadTask = DownloadTask()
                downloadTask.fromSource = fromSource
                EditActivityLauncher.start(
                    context,
                    imagePath,
                    sharePath ?: "",
                    downloadTask,
                    mission,
                    puzzleType,
                    pictureCount
                )
            }
        }
        
        override fun openMomentUpload(
            parentActivity: Activity,
            requestCode: Int,
            filePath: String,
            missionId: Long,
            fromSource: String,
        ) {
            // Only the activity, request code, path, mission id and source vary. The remaining
            // arguments are always null, 0 and an empty string.
            MomentUploadActivity.start(
                parentActivity,
                requestCode,
                filePath,
                missionId,
                null,
                0,
                fromSource,
                ""
            )
        }
        
        override fun onMomentUploadResult(
            activity: Activity,
            resultCode: Int,
            path: String?,
            sharePath: String?,
        ) {
            // The upload screen's result is forwarded unchanged, and path and sharePath may be
            // null.
            MomentUploadActivity.handleUploadResult(activity, resultCode, path, sharePath)
        }
    }
}
