/*
 * RecyclerView that, once a drag starts, asks its parent not to intercept touches. It also always
 * reports that it can scroll horizontally, in either direction.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class ParentInterceptRecyclerView : RecyclerView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0): super(context, attrs, defStyle) {}

    override fun onInterceptTouchEvent(ev: MotionEvent) : Boolean {
        val ret = super.onInterceptTouchEvent(ev)
        // Keeps ancestors from taking over a drag already in progress; the result of the default
        // interception is still returned unchanged.
        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING)
        {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return ret
    }

    /**
     * Returns true for both directions, whatever the content or scroll position.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return true
    }

}
