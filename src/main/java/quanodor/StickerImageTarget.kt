/*
 * Glide target that shows a loaded bitmap in an ImageView and resizes the view to 20 dp high,
 * scaling its width to keep the bitmap's aspect ratio.
 */
package quanodor

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget

/**
 * Shows the bitmap at a fixed height, keeping its aspect ratio
 */
class StickerImageTarget(private val target: ImageView) : ImageViewTarget<Bitmap>(target) {

    private var maxHeight = 0

    init {
        maxHeight = ScreenUtils.dp2px(target.context.applicationContext, 20f)
    }

    override fun setResource(resource: Bitmap?) {
        applyBitmap(resource)
    }

    protected fun applyBitmap(bitmap: Bitmap?) {
        view.setImageBitmap(bitmap)
        // A null bitmap clears the image but leaves the view's size unchanged.
        bitmap ?: return
        val width = bitmap.width
        val height = bitmap.height
        val layoutParams = target.layoutParams
        layoutParams.height = maxHeight
        // Example: a 200x100 bitmap with maxHeight 40 px gives a width of 200 / 100 * 40 = 80 px.
        layoutParams.width = (width.toFloat() / height.toFloat() * maxHeight).toInt()
        target.layoutParams = layoutParams
    }

}
