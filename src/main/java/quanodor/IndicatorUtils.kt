package quanodor

/**
 * Where the circle drawer puts page i: centres one normal diameter plus one gap apart, the first
 * half the largest diameter from the left, all on the middle line of that diameter.
 */
object IndicatorUtils {
    fun getCoordinate(options: IndicatorOptions, maxDiameter: Float, index: Int): Float =
        maxDiameter / 2 + index * (options.normalDiameter + options.spacing)

    fun getCoordinateY(maxDiameter: Float): Float = maxDiameter / 2
}
