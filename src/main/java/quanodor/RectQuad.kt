/*
 * Stores the four corners of a quad, defaulting to the full NDC square from -1 to 1, and derives a
 * center, edge lengths and a vertex array from them. The corners change only through setRect.
 * scale, translate and copy each build a new RectQuad and leave this one as it is.
 */
package quanodor

import android.graphics.RectF
import kotlin.math.pow
import kotlin.math.sqrt

class RectQuad(
        leftTop: Vector2 = Vector2(-1F, 1F),
        rightTop: Vector2 = Vector2(1F, 1F),
        leftBottom: Vector2 = Vector2(-1F, -1F),
        rightBottom: Vector2 = Vector2(1F, -1F)) {

    var leftTop: Vector2 = leftTop
        private set
    var rightTop: Vector2 = rightTop
        private set
    var leftBottom: Vector2 = leftBottom
        private set
    var rightBottom: Vector2 = rightBottom
        private set

    private var center: Vector2 = Vector2(0f, 0f)
    private var topWidth: Float = 0F
    private var leftHeight: Float = 0F

    /**
     * Sums the four corners and scales the sum by 0.25. The result is also kept in center.
     */
    fun computeCenter(): Vector2 {
        val sum = leftTop.plus(rightTop).plus(leftBottom).plus(rightBottom)
        center = sum.scale(0.25F)
        return center
    }

    /**
     * Measures the top edge only, so for a non-rectangular quad the bottom edge can differ. For
     * the default corners, (-1,1) to (1,1) gives sqrt(2² + 0²) = 2.
     */
    fun getTopWidth(): Float {
        topWidth = distance(leftTop, rightTop)
        return topWidth
    }

    fun getLeftHeight(): Float {
        leftHeight = distance(leftTop, leftBottom)
        return leftHeight
    }

    /**
     * RectF top is normally the smaller y, so screen rects put leftTop at the smaller y. The
     * default NDC corners put top at y = 1 instead.
     */
    fun setRect(rect: RectF) {
        this.leftTop = Vector2(rect.left, rect.top)
        this.rightTop = Vector2(rect.right, rect.top)
        this.leftBottom = Vector2(rect.left, rect.bottom)
        this.rightBottom = Vector2(rect.right, rect.bottom)
    }

    private fun distance(p1: Vector2, p2: Vector2) =
        sqrt(((p1.x - p2.x).toDouble()).pow(2.0) + ((p1.y - p2.y).toDouble()).pow(2.0)).toFloat()

    override fun toString(): String {
        return "lt=$leftTop," +
                "rt=$rightTop," +
                "lb=$leftBottom," +
                "rb=$rightBottom"
    }

    /**
     * The order bottom-left, bottom-right, top-left, top-right draws the quad as two triangles
     * with a triangle strip.
     */
    fun toFloatArray(): FloatArray = floatArrayOf(
        leftBottom.x, leftBottom.y,
        rightBottom.x, rightBottom.y,
        leftTop.x, leftTop.y,
        rightTop.x, rightTop.y
    )


    /**
     * The Int overloads only convert to Float and forward.
     */
    fun scale(w: Int, h: Int): RectQuad {
        return scale(w.toFloat(), h.toFloat())
    }

    /**
     * Applies toPixel with w and h to every corner.
     */
    fun scale(w: Float, h: Float): RectQuad {
        return RectQuad(
            leftTop.toPixel(w, h),
            rightTop.toPixel(w, h),
            leftBottom.toPixel(w, h),
            rightBottom.toPixel(w, h)
        )
    }

    fun translate(w: Int, h: Int): RectQuad {
        return translate(w.toFloat(), h.toFloat())
    }

    /**
     * Applies toNdc with w and h to every corner.
     */
    fun translate(w: Float, h: Float): RectQuad {
        return RectQuad(
            leftTop.toNdc(w, h),
            rightTop.toNdc(w, h),
            leftBottom.toNdc(w, h),
            rightBottom.toNdc(w, h)
        )
    }

    /**
     * The new quad receives the same corner objects, not copies. setRect replaces corners instead
     * of editing them, so a later setRect on either quad does not affect the other.
     */
    fun copy(): RectQuad {
        return RectQuad(
            leftTop,
            rightTop,
            leftBottom,
            rightBottom
        )
    }

}
