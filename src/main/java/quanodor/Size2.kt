/*
 * Width and height pair; toRectF gives the rectangle anchored at origin (0,0).
 */
package quanodor

data class Size2(val width: Float, val height: Float) {
    fun toRectF(): Rect3 = Rect3(0f, 0f, width, height)

    override fun toString(): String = "Size(width=$width, height=$height)"
}
