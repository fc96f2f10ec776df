/*
 * Toggleable blend settings pairing a BlendMode2 mode with an amount, enabled by default.
 */
package quanodor

class BlendLayer(
    enable: Boolean = true,
    var mode: BlendMode2 = BlendMode2.Normal,
    var amount: Float = 1.0f) : ToggleEffect(enable)
