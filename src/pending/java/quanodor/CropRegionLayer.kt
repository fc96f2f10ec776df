/*
 * Toggleable crop layer holding a bitmap plus separate touch and show Rect2 rectangles.
 */
package quanodor

import android.graphics.Bitmap

class CropRegionLayer(
    enable: Boolean = false,
    var bitmap: Bitmap? = null,
    val touchRect: Rect2 = Rect2(),
    val showRect: Rect2 = Rect2(false, 0, 0, 0, 0, 1, -1)
) : ToggleEffect(enable)
