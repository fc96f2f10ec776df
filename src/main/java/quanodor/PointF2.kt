/*
 * Mutable 2-D point; transform builds a new point from the Matrix2D row-vector formula and leaves
 * this one unchanged.
 */
package quanodor

data class PointF2(
        var x: Float,
        var y: Float
) {
    fun transform(m: Matrix2D): PointF2 {
        val p = this
        return PointF2(
                x = m.a * p.x + m.c * p.y + m.x,
                y = m.b * p.x + m.d * p.y + m.y
        )
    }

    override fun toString(): String {
        return "CGPoint(x: $x, y: $y)"
    }

    companion object {
        @JvmField
        val ZERO = PointF2(0f, 0f)
    }
}
