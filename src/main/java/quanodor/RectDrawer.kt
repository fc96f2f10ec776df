/*
 * Draws each indicator shape as the rectangle from getRect, filled with the shared paint.
 */
package quanodor

import android.graphics.Canvas

class RectDrawer(indicatorOptions: IndicatorOptions)  : ShapeDrawer(indicatorOptions) {
    override fun drawShape(canvas: Canvas) {
        canvas.drawRect(getRect(), paint)
    }
}
