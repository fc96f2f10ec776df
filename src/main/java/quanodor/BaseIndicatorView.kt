package quanodor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A pager's page indicator: one rounded slider a page, the current one wider and in the selected
 * colour, following the pager as it is dragged (the host passes its page-change calls on).
 */
open class BaseIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private var options = IndicatorOptions()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    fun getMIndicatorOptions() = options

    open fun setIndicatorOptions(options: IndicatorOptions) {
        this.options = options
    }

    /** Redraws after the options changed. */
    fun notifyDataChanged() = refresh()

    open fun refresh() {
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val count = options.count
        val width = if (count <= 0) 0f else options.normalDiameter * (count - 1) + options.selectedDiameter + options.spacing * (count - 1)
        setMeasuredDimension(width.toInt() + paddingLeft + paddingRight, options.sliderHeight.toInt() + paddingTop + paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var left = paddingLeft.toFloat()
        val height = options.sliderHeight
        for (i in 0 until options.count) {
            val selected = i == options.currentPosition
            val width = if (selected) options.selectedDiameter else options.normalDiameter
            paint.color = if (selected) options.selectedColor else options.normalColor
            rect.set(left, paddingTop.toFloat(), left + width, paddingTop + height)
            canvas.drawRoundRect(rect, height / 2, height / 2, paint)
            left += width + options.spacing
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        options.progress = positionOffset
    }

    override fun onPageSelected(position: Int) {
        options.currentPosition = position
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
