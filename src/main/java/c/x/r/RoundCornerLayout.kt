package c.x.r

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import quanodor.RoundOutlineProvider

/** The app's rounded-corner frame: its children are clipped to a rounded outline (setRadius, in px). */
class RoundCornerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        clipToOutline = true
        setRadius((16 * resources.displayMetrics.density).toInt())
    }

    fun setRadius(radius: Int) {
        outlineProvider = RoundOutlineProvider(radius.toFloat())
        invalidateOutline()
    }
}
