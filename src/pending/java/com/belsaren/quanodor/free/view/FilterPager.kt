/*
 * Lets a short tap on any visible page, including a neighbour of the current one, click that
 * page's view instead of only scrolling. Every event first fires the onTouchEvent callback.
 * ACTION_DOWN stores the start point, ACTION_UP decides between tap and drag, and childContains
 * matches the tap to a child by its screen position.
 */
package com.belsaren.quanodor.free.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.ptu.photoeditor.R
import quanodor.ZoomPageTransformer
import kotlin.math.abs

internal class FilterPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    init {
        setId(R.id.filter_common_view_pager)
        setClipChildren(false)
        setClipToPadding(false)
        setPageTransformer(true, ZoomPageTransformer())
    }

    var isTouching = false
    private var xDown = 0f
    private var yDown = 0f

    private var clickTime: Long = 0L
    private val clickSpace = 300L // 点击时间：300毫秒

    private val loc = IntArray(2)

    var onTouchEvent: (() -> Unit)? = null
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        onTouchEvent?.invoke()
        if (ev == null) {
            return super.onTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                isTouching = true
                xDown = ev.x
                yDown = ev.y
            }
            MotionEvent.ACTION_UP -> {
                isTouching = false
                // A move of more than 40 pixels on either axis counts as a drag and is left to
                // ViewPager.
                if (abs(ev.x - xDown) > 40 || abs(ev.y - yDown) > 40) {
                    return super.onTouchEvent(ev)
                }
                if ((System.currentTimeMillis() - clickTime) <= clickSpace) {
                    return super.onTouchEvent(ev)
                }
                // The time is set before the child search, so a tap that hits no child still
                // starts the 300 ms window in which further taps go to ViewPager.
                clickTime = System.currentTimeMillis() // 记录点击时间
                val childCount = childCount
                (0 until childCount).forEach { index ->
                    val childAt = getChildAt(index)
                    if (childContains(childAt, ev.x.toInt())) {
                        childAt.callOnClick()
                        return true
                    }
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    private fun childContains(child: View, x: Int): Boolean {
        // loc is shared, so the pager's screen x must be folded into screenX before the child's
        // location overwrites it. For example, a pager at 100 with a tap at 50 gives 150, which
        // lies inside a child spanning 120 to 180.
        getLocationOnScreen(loc)
        val screenX = x + loc[0]
        child.getLocationOnScreen(loc)
        val startX = loc[0]
        val endX = startX + child.width
        return startX <= screenX && endX > screenX
    }

}
