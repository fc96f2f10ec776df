/*
 * Image region layer adding a corner radius, enabled by default, radius zero.
 */
package quanodor

import android.graphics.Bitmap

class CornerRadiusLayer(
    enable: Boolean = true,
    bitmap: Bitmap? = null,
    rect: RectQuad = RectQuad(),
    var radius: Float = 0.0f) : ImageRegionLayer(enable, bitmap, rect)
