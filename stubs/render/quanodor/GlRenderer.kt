// STAND-IN (stubs/render): the GL renderer behind AdjustRenderer's preview. No GL thread: queued work
// runs at once, the pipeline only holds its filters, and a captured frame is the loaded picture
// unfiltered, read back bottom row first as glReadPixels gives it (AdjustRenderer flips it back).
package quanodor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import com.core.graphics.filter.Filter2
import android.view.View

class AdjustPipeline {
    val filters = ArrayList<Filter2>()
    var layer: Bitmap? = null

    fun addFilter(filter: Filter2) {
        filters.add(filter)
    }
}

class GlRenderer {
    val pipeline = AdjustPipeline()

    fun loadBitmap(bitmap: Bitmap?, orientation: ExifOrientation, fit: FitConfig, onLoaded: () -> Unit) {
        pipeline.layer = bitmap
        onLoaded()
    }

    fun queueTask(task: Runnable) {
        task.run()
    }

    fun queueFrame(task: Runnable, frames: Int) {
        task.run()
    }

    fun captureFrame(callback: (Bitmap?) -> Unit) {
        val src = pipeline.layer
        if (src == null) {
            callback(null)
            return
        }
        val flip = Matrix()
        flip.postScale(1f, -1f)
        callback(Bitmap.createBitmap(src, 0, 0, src.width, src.height, flip, true))
    }
}

/** The GL view of the adjust preview; a plain view here (no EGL). */
class RippleAnimationView(context: Context) : View(context) {
    var renderer: GlRenderer? = null
        private set

    fun setEGLContextClientVersion(version: Int) = Unit
    fun setConfigChooser(red: Int, green: Int, blue: Int, alpha: Int, depth: Int, stencil: Int) = Unit
    fun setRenderer(renderer: GlRenderer) {
        this.renderer = renderer
    }
    fun setRenderMode(mode: Int) = Unit
    fun setPreserveEGLContextOnPause(preserve: Boolean) = Unit
}
