/*
 * The with* setters chain configuration and must come before setCount, which builds one plain View
 * per page with the point size and spacing. setSelected then restyles every point, giving the
 * selected one selectedWidth and selectedColor.
 */
package defPackage

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

/** A row of small points, one a page, the selected one wider and in its own colour. */
class PageIndicator(context: Context) : LinearLayout(context) {
    private var pointWidth = 0
    private var pointHeight = 0
    private var pointSpacing = 0
    private var selectedWidth = 0
    private var normalColor = 0
    private var selectedColor = 0
    private var selected = 0

    fun withLayoutParams(params: ViewGroup.LayoutParams): PageIndicator? = apply { layoutParams = params }
    fun withPointWidth(dimenRes: Int): PageIndicator? = apply { pointWidth = resources.getDimensionPixelSize(dimenRes) }
    fun withPointHeight(dimenRes: Int): PageIndicator? = apply { pointHeight = resources.getDimensionPixelSize(dimenRes) }
    fun withPointSpacing(dimenRes: Int): PageIndicator? = apply { pointSpacing = resources.getDimensionPixelSize(dimenRes) }
    fun withSelectedWidth(dimenRes: Int): PageIndicator? = apply { selectedWidth = resources.getDimensionPixelSize(dimenRes) }
    fun withNormalColor(colorRes: Int): PageIndicator? = apply { normalColor = ContextCompat.getColor(context, colorRes) }
    fun withSelectedColor(colorRes: Int): PageIndicator? = apply { selectedColor = ContextCompat.getColor(context, colorRes) }

    init {
        orientation = HORIZONTAL
    }

    fun setCount(count: Int) {
        // Starts over on each call, so repeated calls do not add to the old points.
        removeAllViews()
        repeat(count) {
            addView(View(context), LayoutParams(pointWidth, pointHeight).apply { marginEnd = pointSpacing })
        }
        // Keeps the old selection inside the new range: selected 4 with count 3 becomes 2, and
        // with count 0 it becomes 0, which matches no child.
        setSelected(selected.coerceAtMost(count - 1).coerceAtLeast(0))
    }

    fun setSelected(position: Int) {
        selected = position
        for (i in 0 until childCount) {
            val point = getChildAt(i)
            // Changes the existing params in place, which is why requestLayout follows.
            point.layoutParams.width = if (i == position) selectedWidth else pointWidth
            point.background = GradientDrawable().apply {
                // Half the height as corner radius gives each point fully round ends, e.g. height
                // 6 px gives radius 3.
                cornerRadius = pointHeight / 2f
                setColor(if (i == position) selectedColor else normalColor)
            }
            point.requestLayout()
        }
    }
}
