/*
 * Draws a circle indicator: every dot is drawn first in normalColor, and then the selected dot is
 * drawn over them in a style chosen by animationType. The position of the selected dot comes from
 * currentPosition and progress. Nothing is drawn when count is 1 or less. All positions come from
 * IndicatorUtils using the offsetX found in measure, and the indicator height is offsetX itself.
 */
package quanodor

import android.graphics.Canvas
import android.graphics.RectF
import kotlin.math.max
import kotlin.math.min

class CircleDrawer(indicatorOptions: IndicatorOptions) : AbstractDrawer(indicatorOptions) {
    private val rectF: RectF = RectF()

    override fun getIndicatorHeight(): Int {
        return offsetX.toInt()
    }

    override fun draw(canvas: Canvas) {
        if (indicatorOptions.count > 1) {
            drawDefault(canvas)
            drawAnimated(canvas)
        }
    }

    private fun drawDefault(canvas: Canvas) {
        val radius = indicatorOptions.normalDiameter
        paint.color = indicatorOptions.normalColor
        val count = indicatorOptions.count

        for (i in 0 until count) {
            drawCircle(canvas, IndicatorUtils.getCoordinate(indicatorOptions, offsetX, i).toFloat(),
                IndicatorUtils.getCoordinateY(offsetX).toFloat(), radius / 2)
        }
    }

    private fun drawAnimated(canvas: Canvas) {
        paint.color = indicatorOptions.selectedColor
        // Types 0 and 2 slide a dot, 4 blends colours between two dots, 5 scales, and 3 stretches
        // a rounded bar; any other type leaves only the default dots.
        when(indicatorOptions.animationType) {
            0, 2 -> drawFill(canvas)
            4 -> drawWorm(canvas)
            5 -> drawScale(canvas)
            3 -> drawRound(canvas)
        }
    }

    private fun drawScale(canvas: Canvas) {
        val position = indicatorOptions.currentPosition
        val progress = indicatorOptions.progress

        val left = IndicatorUtils.getCoordinate(indicatorOptions, offsetX, position)
        val top = IndicatorUtils.getCoordinateY(offsetX)
        // The current dot fades from selectedColor to normalColor as progress goes from 0 to 1,
        // while the next dot below does the reverse.
        paint.color = argbEvaluator?.evaluate(progress, indicatorOptions.selectedColor, indicatorOptions.normalColor) as Int
        drawCircle(canvas, left, top, indicatorOptions.normalDiameter / 2)

        paint.color = argbEvaluator?.evaluate(1 - progress, indicatorOptions.selectedColor, indicatorOptions.normalColor) as Int

        val center: Float
        // From the last position the next dot wraps to the first, so it is placed at index 0
        // rather than one step to the right.
        center = if (position == indicatorOptions.count - 1) {
            IndicatorUtils.getCoordinate(indicatorOptions, offsetX, 0)
        } else {
            (left + indicatorOptions.spacing + indicatorOptions.normalDiameter).toFloat()
        }
        drawCircle(canvas, center, top, indicatorOptions.selectedDiameter / 2)
    }

    private fun drawWorm(canvas: Canvas) {
        val position = indicatorOptions.currentPosition
        val progress = indicatorOptions.progress

        val left = IndicatorUtils.getCoordinate(indicatorOptions, offsetX, position)
        val top = IndicatorUtils.getCoordinateY(offsetX)

        // The current dot shrinks from selectedDiameter/2 to normalDiameter/2; for example,
        // diameters 12 and 8 at progress 0.5 give 6 - 2*0.5 = 5. Once progress reaches 1, this dot
        // is skipped.
        if (progress < 1) {
            paint.color = argbEvaluator?.evaluate(progress, indicatorOptions.selectedColor, indicatorOptions.normalColor) as Int

            val off = indicatorOptions.selectedDiameter / 2 - indicatorOptions.normalDiameter / 2
            var imgRadius = indicatorOptions.selectedDiameter / 2 - off * progress
            drawCircle(canvas, left, top, imgRadius)
        }

        // From the last position the growing dot is drawn at x = offsetX/2, and its radius goes
        // from offsetY/2 up to offsetX/2.
        if (position == indicatorOptions.count - 1) {
            paint.color = argbEvaluator?.evaluate(progress, indicatorOptions.normalColor, indicatorOptions.selectedColor) as Int
            var off = offsetX / 2 - offsetY / 2
            drawCircle(canvas, offsetX / 2, top, offsetY / 2 + off * progress)
        } else {
            if (progress > 0) {
                paint.color = argbEvaluator?.evaluate(progress, indicatorOptions.normalColor, indicatorOptions.selectedColor) as Int

                val off = indicatorOptions.selectedDiameter / 2 - indicatorOptions.normalDiameter / 2
                var selectedRadius = indicatorOptions.normalDiameter / 2 + off * progress
                // The next dot's centre is one step of spacing + normalDiameter to the right, and
                // its radius grows from normalDiameter/2 towards selectedDiameter/2.
                drawCircle(canvas, (left + indicatorOptions.spacing + indicatorOptions.normalDiameter), top, selectedRadius)
            }
        }
    }

    private fun drawFill(canvas: Canvas) {
        val count = indicatorOptions.count
        val position = indicatorOptions.currentPosition
        val progress = indicatorOptions.progress

        val left = IndicatorUtils.getCoordinate(indicatorOptions, offsetX, position)
        // The modulo sends the last position's target to dot 0, so the dot slides back to the
        // start.
        val nextLeft = IndicatorUtils.getCoordinate(indicatorOptions, offsetX, (position + 1) % count)
        // Linear interpolation between the two centres; for example, left 10, nextLeft 30 and
        // progress 0.25 give 15.
        val center = left + (nextLeft - left) * progress
        drawCircle(canvas, center, IndicatorUtils.getCoordinateY(offsetX), indicatorOptions.selectedDiameter / 2)
    }

    private fun drawRound(canvas: Canvas) {
        var center:Float
        val normalRadius = indicatorOptions.normalDiameter
        val progress = indicatorOptions.progress
        val position = indicatorOptions.currentPosition
        val space = (indicatorOptions.spacing + indicatorOptions.normalDiameter).toFloat()

        val left = IndicatorUtils.getCoordinate(indicatorOptions, offsetX, position)
        // In the first half of progress, only the right edge moves; in the second half, the left
        // edge follows. With space 20, progress 0.25 gives a left shift of 0 and a right shift of
        // 10, while 0.75 gives 10 and 20.
        var off = max(space * (progress - 0.5f) * 2, 0f)
        center = (left + off)
        off = min(space * progress * 2, space)
        val right = left + off + indicatorOptions.normalDiameter / 2

        // The bar runs from y 0 to normalDiameter, and its corner radius is normalDiameter.
        rectF.set(center - indicatorOptions.normalDiameter / 2,0f, right, normalRadius.toFloat())
        canvas.drawRoundRect(rectF, normalRadius.toFloat(), normalRadius.toFloat(), paint)
    }

    private fun drawCircle(canvas: Canvas, cx:Float = 0F, cy:Float = 0F, radius:Float = 0F) {
        canvas.drawCircle(cx, cy, radius, paint)
    }
}
