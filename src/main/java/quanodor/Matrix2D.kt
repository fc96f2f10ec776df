/*
 * Affine 2-D transform for row vectors: a point (px, py) becomes (a*px + c*py + x, b*px + d*py +
 * y), as PointF2.transform computes.
 */
package quanodor

import kotlin.jvm.JvmStatic

data class Matrix2D(
        val a: Float = 1.0f,
        val b: Float = 0.0f,
        val c: Float = 0.0f,
        val d: Float = 1.0f,
        val x: Float = 0.0f,
        val y: Float = 0.0f
) {

    /**
     * Rows are (a,b,0), (c,d,0), (x,y,1), which is also the column-major layout of the
     * column-vector form.
     */
    fun toArray(): FloatArray {
        return floatArrayOf(a, b, 0f, c, d, 0f, x, y, 1f)
    }

    /**
     * Applies this, then m2: makeTranslation(1,0) multiplied by makeScale(2,2) sends (0,0) to
     * (2,0).
     */
    fun multiply(m2: Matrix2D): Matrix2D {
        return Matrix2D(
                a = this.a * m2.a + this.b * m2.c,
                b = this.a * m2.b + this.b * m2.d,
                c = this.c * m2.a + this.d * m2.c,
                d = this.c * m2.b + this.d * m2.d,
                x = this.x * m2.a + this.y * m2.c + m2.x,
                y = this.x * m2.b + this.y * m2.d + m2.y
        )
    }

    companion object {

        @JvmField
        val IDENTITY = Matrix2D()

        @JvmStatic
        fun makeTranslation(tx: Float, ty: Float): Matrix2D {
            return Matrix2D(1.0f, 0.0f, 0.0f, 1.0f, tx, ty)
        }

        @JvmStatic
        fun makeScale(sx: Float, sy: Float): Matrix2D {
            return Matrix2D(sx, 0.0f, 0.0f, sy, 0.0f, 0.0f)
        }
    }

}
