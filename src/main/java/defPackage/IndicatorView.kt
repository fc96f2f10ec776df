/*
 * Draws an indicator by handing layout, measuring and drawing to a DrawerDelegate built from the
 * base class's options. Option changes are forwarded to the delegate, and refresh builds a new
 * delegate from the current options before the base refresh runs.
 */
package defPackage

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

import quanodor.BaseIndicatorView
import quanodor.DrawerDelegate
import quanodor.IndicatorOptions

class IndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseIndicatorView(context, attrs, defStyleAttr) {

    private var renderer: DrawerDelegate? = null

    init {
        renderer = DrawerDelegate(getMIndicatorOptions())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        renderer?.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The delegate's size replaces whatever super.onMeasure set; the !! holds because init
        // assigns renderer.
        val measureData = renderer!!.measure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measureData.width, measureData.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        renderer?.draw(canvas)
    }

    override fun setIndicatorOptions(options: IndicatorOptions) {
        super.setIndicatorOptions(options)
        renderer?.updateOptions(options)
    }

    override fun refresh() {
        renderer = DrawerDelegate(getMIndicatorOptions())
        super.refresh()
    }
}
