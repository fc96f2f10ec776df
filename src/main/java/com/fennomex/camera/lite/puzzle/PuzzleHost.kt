package com.fennomex.camera.lite.puzzle

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import com.belsaren.quanodor.free.square.bean.Mission

/**
 * Host-app operations the puzzle code calls back into. The host registers them through
 * ReportHolder.setCallback.
 */
interface PuzzleHost {
    fun saveBitmap(bitmap: Bitmap): String

    fun getPhotoPickerClass(): Class<*>

    fun onMomentUploadResult(activity: Activity, resultCode: Int, path: String?, sharePath: String?)

    fun getShareUrl(bitmap: Bitmap): String?

    fun getSharePath(bitmap: Bitmap): String

    fun openMomentUpload(activity: Activity, requestCode: Int, path: String, missionId: Long, fromSource: String)

    /**
     * Opens the complete page, or the community publish screen when the community flag is on.
     */
    fun openCompletePage(context: Context, puzzleType:String, pictureCount: Int, imagePath: String, sharePath: String?, mission: Mission?, fromSource: String)

    fun openPhotoEditor(context: Context, puzzleType:String, pictureCount: Int, imagePath: String, mission: Mission?, fromSource: String)
}
