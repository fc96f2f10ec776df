/*
 * Renders one Bitmap through a FilterData offscreen and reads the result back as a Bitmap.
 * initialize builds a BaseRenderer fed by a BitmapSource and creates an OffscreenSurface.
 * applyFilter links source, filter and a fresh BitmapOutput for one render, then unlinks them, and
 * release drops everything. initialize must run first, because applyFilter dereferences the image
 * source with !!.
 */
package quanodor

import android.graphics.Bitmap

class FilterRenderer {

    private var renderer: BaseRenderer? = null
    private var bitmapOutput: BitmapOutput? = null
    private var imageInput: BitmapSource? = null
    private var offscreenView: OffscreenSurface? = null

    fun initialize(bitmap: Bitmap) {
        renderer = BaseRenderer().also {
            imageInput = BitmapSource(null, bitmap).also { input ->
                offscreenView = OffscreenSurface(bitmap.width, bitmap.width)
                it.addSource(input)
            }
        }
    }

    fun applyFilter(filter: FilterData): Bitmap? {
        // The cast picks the overload that takes a nullable callback, so no listener is notified.
        return applyFilter(filter, null as BitmapOutput.Callback?)
    }

    // Renders the image through the filter once offscreen, reads the result back and detaches the filter again.
    fun applyFilter(
        filter: FilterData, listener: BitmapOutput.Callback?
    ): Bitmap? {
        return BitmapOutput(listener).also {
            this.bitmapOutput = it
            filter.addTarget(it)
            imageInput!!.addTarget(filter)
            renderer?.startRender()
            offscreenView?.setRenderer(renderer)
            offscreenView?.render()
        }.readBitmap().also {
            renderer?.endRender()
            imageInput?.removeTarget(filter)
            filter.removeTarget(bitmapOutput)
            renderer?.releaseNode(filter)
        }
    }

    /**
     * Each field is set to null after it is released, so a second call finds nothing to release.
     */
    fun release() {
        renderer?.removeSource(imageInput)
        renderer = null
        offscreenView?.release()
        offscreenView = null
        imageInput?.release()
        imageInput = null
        bitmapOutput?.release()
        bitmapOutput = null
    }
}
