/*
 * Runs HMS ML Kit image segmentation on a background thread and reports the foreground cut-out
 * through a callback. segment copies the input, wraps it in SegmentationTask and hands that to
 * bolts. The task builds an analyzer and starts asynchronous analysis; on success or failure it
 * stops the analyzer and invokes the callback, with the byte-array argument null in every call
 * here.
 */
package defPackage

import android.content.Context
import android.graphics.Bitmap
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.mlsdk.MLAnalyzerFactory
import com.huawei.hms.mlsdk.common.MLFrame
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting
import java.util.concurrent.Callable

object ImageSegmenter {

    fun init(context: Context) {
    }

    private class SegmentationTask(
        private val bitmap: Bitmap,
        private val result: (Boolean, ByteArray?, Bitmap?) -> Unit
    ) : Callable<Task<MLImageSegmentation>> {

        override fun call(): Task<MLImageSegmentation> {
            return analyze()
        }

        private fun analyze(): Task<MLImageSegmentation> {
            val setting = MLImageSegmentationSetting.Factory()
                .setAnalyzerType(0)
                .create()

            val analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting)
            val frame = MLFrame.Creator().setBitmap(bitmap).create()

            val task = analyzer.asyncAnalyseFrame(frame)
            task.addOnSuccessListener(OnSuccessListener<MLImageSegmentation> { mask ->
                val fg = mask?.foreground
                if (fg != null && !fg.isRecycled) {
                    // The caller receives a copy rather than the mask's own foreground bitmap.
                    result.invoke(true, null, fg.copy(Bitmap.Config.ARGB_8888, false))
                } else {
                    result.invoke(false, null, null)
                }
                analyzer.stop()
            })
            return task.addOnFailureListener(OnFailureListener {
                analyzer.stop()
                result.invoke(false, null, null)
            })
        }
    }

    fun segment(bitmap: Bitmap, result: (Boolean, ByteArray?, Bitmap?) -> Unit) {
        if (bitmap.isRecycled) {
            result.invoke(false, null, null)
            return
        }

        // Analysis works on a private copy so the caller may recycle its bitmap meanwhile; if the
        // copy fails the method returns without calling result.
        val copiedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false) ?: return
        val task = SegmentationTask(copiedBitmap, result)
        bolts.Task.callInBackground(task)
    }

    fun release() {
    }
}
