/*
 * Shifts oldMin onto newMin, then scales about newMin, so v maps to scale*(v - oldMin) + newMin.
 */
package quanodor

// Linear map from [oldMin, oldMax] onto [newMin, newMax].
fun fromRange(
    oldMin: Float,
    oldMax: Float,
    newMin: Float,
    newMax: Float
): Matrix1D {
    assert(oldMin <= oldMax && newMin <= newMax)

    val oldRange = oldMax - oldMin
    val newRange = newMax - newMin
    val scale = if (newRange != 0.0f) newRange / oldRange else 0.0f
    // For example, [0,10] onto [100,200] gives scale 10, so 5 maps to 150; a zero-width target
    // gives scale 0 and sends every input to newMin.
    return Matrix1D.fromOffset(newMin - oldMin).concat(Matrix1D.fromScaleAndOffset(scale, newMin))
}
