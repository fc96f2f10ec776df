package quanodor

import android.graphics.Canvas

/** Rounded sliders (type 4): the selected one stretches over to the next page as the pager moves. */
class WormDrawer(indicatorOptions: IndicatorOptions) : ShapeDrawer(indicatorOptions) {
    override fun drawShape(canvas: Canvas) {
        val radius = getRect().height() / 2
        canvas.drawRoundRect(getRect(), radius, radius, paint)
    }
}
