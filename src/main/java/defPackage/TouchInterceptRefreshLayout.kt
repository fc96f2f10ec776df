/*
 * SwipeRefreshLayout that leaves mostly horizontal drags to its children and passes every other
 * gesture to the normal refresh interception.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class TouchInterceptRefreshLayout(context: Context, attrs: AttributeSet?) :
    SwipeRefreshLayout(context, attrs) {

    private var touchSlop: Int = 0
    private var isDragging: Boolean = false
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()

    init {
        val configuration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // By default the decision is deferred to super; only a horizontal drag beyond the slop
        // clears this.
        var ret = true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDragging = false
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Once a horizontal drag is detected, later moves in the same gesture return false
                // without reaching super, until DOWN, UP or CANCEL resets the flag.
                if (isDragging) {
                    return false
                }
                val x = event.x
                val y = event.y
                val absX = Math.abs(x - downX)
                val absY = Math.abs(y - downY)
                // a mostly horizontal drag is left to the children
                if (absX > touchSlop && absX > absY) {
                    isDragging = true
                    ret = false
                }
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                isDragging = false
            }
        }
        return if (ret) super.onInterceptTouchEvent(event) else false
    }

}
