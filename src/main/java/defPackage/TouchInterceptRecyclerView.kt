package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that, while it is still scrolling, passes a new touch down on as `ACTION_UP`,
 * and does not intercept moves along an axis its layout manager cannot scroll.
 */
class TouchInterceptRecyclerView constructor(
        context: Context, attrs: AttributeSet?
) : RecyclerView(context, attrs) {

    private var downX: Float = 0f
    private var downY: Float = 0f
    private var scrolling: Boolean = false

    init {
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only SCROLL_STATE_IDLE clears the flag, so both dragging and settling count as
                // scrolling.
                scrolling = newState != SCROLL_STATE_IDLE
            }
        })
    }


    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val lm = layoutManager
        // Without a layout manager every event goes straight to the default RecyclerView handling.
        if (lm != null) {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = e.x
                    downY = e.y

                    // While still scrolling, hand the down on as an up
                    if (scrolling) {
                        // The copy leaves the caller's down event unchanged; only the copy is
                        // turned into an up.
                        val upEvent = MotionEvent.obtain(e)
                        upEvent.action = MotionEvent.ACTION_UP
                        return super.onInterceptTouchEvent(upEvent)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // The dominant axis is measured from the last down. Equal distances, including
                    // zero, are treated as horizontal.
                    val canScroll = if (Math.abs(e.y - downY) > Math.abs(e.x - downX))
                        lm.canScrollVertically()
                    else
                        lm.canScrollHorizontally()

                    // Returning false means this view does not take over a move along an axis the
                    // layout manager cannot scroll.
                    if (!canScroll) return false
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
