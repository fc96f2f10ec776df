/*
 * Measures a RelativeLayout as a square when a width percent is set, with each side that fraction
 * of the incoming width; otherwise it keeps the width spec and forces the height to the incoming
 * width size. The percent comes from the width_percent_of_parent attribute of the
 * SquareRelativeLayout styleable or from setWidthPercentOfParent.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.fennomex.camera.widget.R

class WidthPercentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private var widthPercent: Float = 0f

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SquareRelativeLayout, defStyleAttr, 0).apply {
            widthPercent = getFloat(R.styleable.SquareRelativeLayout_width_percent_of_parent, 0f)
            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = MeasureSpec.getSize(widthMeasureSpec)
        if (widthPercent != 0f) {
            // Both specs are EXACTLY, so a 1000 px width with 0.8 measures 800 by 800.
            val targetSize = (parentWidth * widthPercent).toInt()
            super.onMeasure(MeasureSpec.makeMeasureSpec(targetSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(targetSize, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY))
        }
    }

    fun setWidthPercentOfParent(widthPercentOfParent: Float) {
        // Zero and negative values are ignored, so once a percent is set this method cannot clear
        // it back to the full-width behaviour.
        if (widthPercentOfParent <= 0) {
            return
        }
        this.widthPercent = widthPercentOfParent
        requestLayout()
    }

}
