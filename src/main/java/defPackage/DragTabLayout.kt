/*
 * Lets a TabLayout hand vertical drags to a nested-scrolling parent while horizontal swipes stay
 * with the tabs. dispatchTouchEvent records the down point and classifies each move through
 * canHorizontalDrag and canVerticalDrag. Vertical drags go through nestedScrollBy into a lazily
 * built NestedScrollingChildHelper, and up or cancel stops the nested scroll. The dragging and
 * horizontalDrag flags reset on every down and lock the gesture to one axis until the next down.
 */
package defPackage

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import com.google.android.material.tabs.TabLayout

class DragTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    private var downX: Float = 0f
    private var downY: Float = 0f
    private var dragging: Boolean = false
    private var horizontalDrag: Boolean = false
    /**
     * Declared above init so its null initializer runs before init creates the helper through
     * setNestedScrollingEnable, since initializers run in declaration order.
     */
    private var scrollingChildHelper: NestedScrollingChildHelper? = null
    private val touchSlop: Int

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        setNestedScrollingEnable(true)
        setTabRippleColor(null)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                dragging = false
                horizontalDrag = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                val dx = ev.x - downX

                // With a slop of 16, dx 40 and dy 15 counts as horizontal because 40 > 16 and 20 >
                // 15. Dx 40 and dy 25 counts as neither, because 25 is below 40, so the move just
                // returns the dragging flag and never reaches TabLayout.
                if (canHorizontalDrag(dy, dx)) {
                    if (DEBUG) Log.d("DragTabLayout", "canHorizontalDrag")
                    horizontalDrag = true
                    super.dispatchTouchEvent(ev)
                    return false
                } else {
                    return when {
                        canVerticalDrag(dy, dx) -> {
                            // dy is measured from the last dispatched point. Down at y=100, then
                            // moves at 130 and 140, dispatch -30 and then -10.
                            nestedScrollBy(dy.toInt())
                            // Only the whole pixels that were sent are added, so the 0.6 of a 30.6
                            // move stays in the next delta.
                            downY += dy.toInt()
                            true
                        }
                        else -> dragging
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                getOrCreateScrollingChildHelper().stopNestedScroll(ViewCompat.TYPE_TOUCH)
                // After a vertical drag, up is consumed so the tab under the finger is not
                // clicked, while cancel still reaches TabLayout.
                if (ev.action == MotionEvent.ACTION_UP) return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun nestedScrollBy(dy: Int) {
        startNestedScrollCompat(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH)
        // The finger's dy is sent with its sign flipped, all of it as unconsumed distance left for
        // the parent.
        dispatchNestedScrollCompat(0, 0, 0, -dy, null, ViewCompat.TYPE_TOUCH)
        dragging = true
    }

    private fun canVerticalDrag(dy: Float, dx: Float): Boolean {
        return dragging || (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx))
    }

    private fun canHorizontalDrag(dy: Float, dx: Float): Boolean {
        if (dragging) return false
        return horizontalDrag || (Math.abs(dx) > touchSlop && Math.abs(dx) * 0.5f > Math.abs(dy))
    }

    private fun setNestedScrollingEnable(enable: Boolean) =
            getOrCreateScrollingChildHelper().setNestedScrollingEnabled(enable)

    private fun dispatchNestedScrollCompat(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?,
        type: Int
    ): Boolean {
        return getOrCreateScrollingChildHelper()
                .dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)
    }

    private fun startNestedScrollCompat(axes: Int, type: Int) =
            getOrCreateScrollingChildHelper().startNestedScroll(axes, type)

    private fun getOrCreateScrollingChildHelper(): NestedScrollingChildHelper {
        return scrollingChildHelper
                ?: kotlin.run {
                    scrollingChildHelper = NestedScrollingChildHelper(this)
                    scrollingChildHelper!!
                }
    }

    companion object {
        private const val DEBUG = false
    }
}
