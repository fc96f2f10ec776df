/*
 * Opens CutoutCutActivity for a result, passing the image path, statistics, the return-mask flag
 * and canvas size; the reply arrives in the calling Activity's onActivityResult under requestCode.
 */
package defPackage

import android.app.Activity
import android.content.Intent
import com.belsaren.quanodor.free.model.DownloadTask
import java.io.Serializable

object MaskEditLauncher {

    /**
     * 启动 CutoutCutActivity 并等待返回结果
     */
    @JvmStatic
    fun start(
        activity: Activity,
        imagePath: String?,
        returnMask: Boolean,
        canvasSize: IntArray?,
        statistic: DownloadTask?,
        requestCode: Int
    ) {
        val intent = Intent(activity, CutoutCutActivity::class.java).apply {
            putExtra("image_path", imagePath)
            putExtra("extra_statistic", statistic as Serializable?)
            // Unlike EditActivityLauncher, nulls are not filtered; each extra is put as given.
            putExtra("extra_return_mask", returnMask)
            putExtra("extra_canvas_size", canvasSize)
        }
        activity.startActivityForResult(intent, requestCode)
    }
}
