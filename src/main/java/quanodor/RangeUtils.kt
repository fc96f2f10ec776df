package quanodor

import kotlin.math.max
import kotlin.math.min

/** The indicator drawers' sizes: the larger of the two slider sizes, and the smaller. */
object RangeUtils {
    fun getOffsetX(normalDiameter: Float, selectedDiameter: Float): Float = max(normalDiameter, selectedDiameter)

    fun getOffsetY(normalDiameter: Float, selectedDiameter: Float): Float = min(normalDiameter, selectedDiameter)
}
