/*
 * Toggleable layer carrying an optional bitmap, disabled unless enabled at construction.
 */
package quanodor

import android.graphics.Bitmap

class BitmapLayer(
    enable: Boolean = false,
    var bitmap: Bitmap? = null) : ToggleEffect(enable)
