package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The gift pack dialog's row of day tabs. Its item views (the day markers) are drawn above their
 * neighbours and are not clipped, so the selected marker can grow (1.6x) over the connectors.
 */
class BottomNavLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val itemViews = ArrayList<View>()

    init {
        clipChildren = false
        clipToPadding = false
    }

    fun addItemView(view: View) {
        itemViews.add(view)
        view.bringToFront()
    }
}
