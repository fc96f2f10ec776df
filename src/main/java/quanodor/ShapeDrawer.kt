package quanodor

import android.graphics.Canvas
import android.graphics.RectF

/**
 * An indicator of one slider a page, the current one the selected width and colour. While the
 * pager moves, the current slider hands its width and colour over to the next one by the
 * progress. Subclasses draw the shape of each slider in getRect().
 */
abstract class ShapeDrawer(indicatorOptions: IndicatorOptions) : AbstractDrawer(indicatorOptions) {
    private val rect = RectF()

    protected fun getRect(): RectF = rect

    abstract fun drawShape(canvas: Canvas)

    override fun draw(canvas: Canvas) {
        val options = indicatorOptions
        val count = options.count
        if (count <= 1) {
            return
        }
        val next = (options.currentPosition + 1) % count
        var left = 0f
        for (i in 0 until count) {
            // The share of the selected size and colour this slider has now.
            val share = when (i) {
                options.currentPosition -> 1 - options.progress
                next -> options.progress
                else -> 0f
            }
            val width = options.normalDiameter + (options.selectedDiameter - options.normalDiameter) * share
            paint.color = argbEvaluator?.evaluate(share, options.normalColor, options.selectedColor) as Int?
                ?: if (share >= 0.5f) options.selectedColor else options.normalColor
            rect.set(left, 0f, left + width, options.sliderHeight)
            drawShape(canvas)
            left += width + options.spacing
        }
    }
}
