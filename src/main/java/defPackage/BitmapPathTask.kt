/*
 * Wraps a bitmap in a Callable that, when run, asks the ReportHolder callback for its share path,
 * yielding null when no callback is set.
 */
package defPackage

import android.graphics.Bitmap
import com.fennomex.camera.lite.puzzle.ReportHolder
import java.util.concurrent.Callable

class BitmapPathTask(private val bitmap: Bitmap) : Callable<String?> {
    override fun call(): String? {
        return this.computeBitmapPath()
    }

    private fun computeBitmapPath(): String? {
        return ReportHolder.getCallback()?.getSharePath(this.bitmap)
    }
}
