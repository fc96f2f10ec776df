package quanodor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A pager's page indicator: it keeps the IndicatorOptions (pages, current page, how far the pager
 * has moved on) as the host passes its page-change calls on; IndicatorView measures and draws.
 */
open class BaseIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    private var options = IndicatorOptions()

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

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        options.currentPosition = position
        options.progress = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        options.currentPosition = position
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
