/*
 * Toggleable layer holding an optional float cube array and an intensity, enabled by default.
 */
package quanodor

class LutLayer(
    enable: Boolean = true,
    var cube: FloatArray? = null,
    var intensity: Float = 0.0f,
) : ToggleEffect(enable)
