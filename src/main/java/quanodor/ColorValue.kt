/*
 * Holds an RGBA color as floats, defaulting to opaque red (1, 0, 0, 1).
 */
package quanodor

class ColorValue(
    val red: Float = 1f,
    val green: Float = 0f,
    val blue: Float = 0f,
    val alpha: Float = 1f
)
