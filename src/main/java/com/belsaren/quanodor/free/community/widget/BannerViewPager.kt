/*
 * A ViewPager that keeps its parent from intercepting a drag while the drag is mostly horizontal,
 * and hands the drag back once it turns mostly vertical.
 */
package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class BannerViewPager @kotlin.jvm.JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ViewPager(context, attributeSet) {

    private var downX: Float = 0f
    private var downY: Float = 0f

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.onTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.getX()
                downY = ev.getY()
                // Claims the gesture at once, before its direction is known.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Horizontal wins while 4 × |dx| > |dy|, so dx 10 keeps the gesture up to dy 39,
                // and dy 40 releases it.
                if (Math.abs(ev.getX() - downX) * 4 > Math.abs(ev.getY() - downY)) {
                    parent.requestDisallowInterceptTouchEvent(true)
                } else {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }
}
