/*
 * One-dimensional affine map taking v to v*s + x; the defaults give the identity.
 */
package quanodor

import kotlin.jvm.JvmStatic

data class Matrix1D(
        val s: Float = 1.0f,
        val x: Float = 0.0f
) {

    /**
     * The result applies this map first, then matrix.
     */
    fun concat(matrix: Matrix1D): Matrix1D {
        return Matrix1D(
                s = this.s * matrix.s,
                x = this.x * matrix.s + matrix.x
        )
    }

    companion object {

        /**
         * Scales about offset, which stays fixed: scale 2 and offset 3 give x = -3, so 3 maps to 3
         * and 4 maps to 5.
         */
        @JvmStatic
        fun fromScaleAndOffset(
                scale: Float,
                offset: Float
        ): Matrix1D {
            return Matrix1D(
                    s = scale,
                    x = offset - scale * offset
            )
        }

        @JvmStatic
        fun fromOffset(offset: Float): Matrix1D {
            return Matrix1D(
                    x = offset
            )
        }
    }

}
