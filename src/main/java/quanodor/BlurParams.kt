/*
 * Toggleable blur settings holding type, center, shape, sample count and offset, intensity, angle
 * and reverse flag, all defaulting to off, None or zero.
 */
package quanodor

class BlurParams(
    enable: Boolean = false,
    var blurType: BlurType = BlurType.None,
    var centerX: Float = 0.0f,
    var centerY: Float = 0.0f,
    var shapeType: ShapeType = ShapeType.None,
    var sampleCount: Int = 0,
    var sampleOffset: Int = 0,
    var intensity: Float = 0.0f,
    var angle: Float = 0.0f,
    var reverse: Boolean = false
) : ToggleEffect(enable)
