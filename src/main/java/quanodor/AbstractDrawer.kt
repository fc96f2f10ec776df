/*
 * Base for the indicator drawers: it holds the options, one anti-aliased Paint shared by every
 * draw call, and the x and y offsets that subclasses read when placing shapes. measure must run
 * before drawing, because offsetX and offsetY start at 0 and are set only there. An ArgbEvaluator
 * for blending colours is created only when animationType is 4 or 5; for any other type it stays
 * null.
 */
package quanodor

import android.animation.ArgbEvaluator
import android.graphics.Paint

abstract class AbstractDrawer constructor(indicatorOptions: IndicatorOptions) : Drawer {
    var indicatorOptions :IndicatorOptions
        private set
    val paint:Paint = Paint()
    private val size = Size2()

    var offsetX:Float = 0f
        private set
    var offsetY:Float = 0f
        private set

    var argbEvaluator:ArgbEvaluator? = null
        private set

    init {
        this.indicatorOptions = indicatorOptions
        paint.isAntiAlias = true
        if (indicatorOptions.animationType == 4
            || indicatorOptions.animationType == 5) {
            argbEvaluator = ArgbEvaluator()
        }
    }

    protected fun isSameRadius():Boolean {
        return indicatorOptions.normalDiameter == indicatorOptions.selectedDiameter
    }

    override fun measure(width: Int, height: Int): Size2 {
        offsetX = RangeUtils.getOffsetX(indicatorOptions.normalDiameter, indicatorOptions.selectedDiameter)
        offsetY = RangeUtils.getOffsetY(indicatorOptions.normalDiameter, indicatorOptions.selectedDiameter)
        // The width reads the offsets set on the two lines above, so it must be computed after
        // them.
        size.setSize(calculateIndicatorWidth(), getIndicatorHeight())
        return  size
    }

    protected open fun getIndicatorHeight():Int {
        return indicatorOptions.sliderHeight.toInt() + 1
    }

    private fun calculateIndicatorWidth():Int {
        // Width is spacing*(count-1) + offsetX + (count-1)*offsetY; for example, count 3, spacing
        // 10, offsetX 20 and offsetY 10 give 20 + 20 + 20 = 60.
        return (indicatorOptions.spacing * (indicatorOptions.count - 1) + offsetX + (indicatorOptions.count - 1) * offsetY).toInt()
    }

    /**
     * measure fills and returns this same instance on every call, so a caller that keeps it will
     * see later measurements.
     */
    inner class Size2 {
        var width = 0
            private set

        var height = 0
            private set

        fun setSize(w:Int, h:Int) {
            this.width = w
            this.height = h
        }
    }
}
