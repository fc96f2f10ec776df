/*
 * Open toggleable layer pairing an optional bitmap with a RectQuad region and keepOriginal flag.
 */
package quanodor

import android.graphics.Bitmap

open class ImageRegionLayer(
    enable: Boolean = true,
    var bitmap: Bitmap? = null,
    var rect: RectQuad = RectQuad(),
    var keepOriginal: Boolean = false,
) : ToggleEffect(enable)
