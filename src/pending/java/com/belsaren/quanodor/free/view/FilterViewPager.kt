/*
 * Wraps a FilterPager in a RelativeLayout and makes it narrower than the layout, so that with
 * clipping off the neighbouring pages stay visible on both sides. Styled attributes set how many
 * pages fit across and whether pages are square. Touches on the layout go to the inner pager, and
 * the pager's page-change events and touch callback are passed on to listener. Page changes are
 * made immediate by a scroller swapped in through reflection.
 */
package com.belsaren.quanodor.free.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fennomex.camera.base.DisplayUtils

class FilterViewPager @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null) : RelativeLayout(context, attrs),
    ViewPager.OnPageChangeListener{
private var visibleCount: Int = 5
private val viewPager = FilterPager(context, attrs)
private val vpLayoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT)
private var isCube: Boolean

init {
    clipChildren = false
    val array = context.obtainStyledAttributes(
        attrs, com.fennomex.camera.lite.R.styleable.FilterViewPager)
    // Index 1 is read as the number of pages across and index 0 as the square-page flag; each
    // falls back to the default given when it is absent.
    visibleCount = array.getInt(1,
        5)
    isCube = array.getBoolean(0,
        false)
    array.recycle()
    viewPager.setId(com.ptu.photoeditor.R.id.filter_common_view_pager)
    viewPager.setOffscreenPageLimit(visibleCount)
    addView(viewPager)
    initListener()
    setViewPagerScrollSpeed()
}

var listener: PagerListener? = null

private fun initListener() {
    viewPager.addOnPageChangeListener(this)
    viewPager.onTouchEvent = {
        listener?.onTouched()
    }
}

override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // The start margin centres a square whose side is measuredHeight, and an odd remainder adds 2.
    // For example, 1080 by 200 gives 880 and a margin of 440, while a width of 881 gives 442.
    val pageWidth = measuredWidth - measuredHeight
    val margin = if (pageWidth % 2 > 0) {
        pageWidth / 2 + 2
    } else {
        pageWidth / 2
    }
    val params = viewPager.layoutParams as? LayoutParams
        ?: vpLayoutParams
    // Pages are square in cube mode; otherwise each gets an equal share, for example 1080 / 5 =
    // 216.
    params.width = if (isCube) measuredHeight else measuredWidth / visibleCount
    params.height = measuredHeight
    params.setMarginStart(margin)
    viewPager.layoutParams = params
}

override fun onTouchEvent(event: MotionEvent?): Boolean = viewPager.onTouchEvent(event)

fun setAdapter(adapter: PagerAdapter?) {
    viewPager.adapter = adapter
}

fun setCurrentItem(position: Int, smoothScroll: Boolean = true)  {
    viewPager.setCurrentItem(position, smoothScroll)
}

private fun setViewPagerScrollSpeed() {
    try {
        // Replaces ViewPager's private scroller by reflection. If the field is missing or can't be
        // set, the exception is dropped and the default scroller stays in place.
        val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
        mScroller.isAccessible = true
        val interpolator = AnticipateOvershootInterpolator()
        val scroller = FixedSpeedScroller(viewPager.context, interpolator)
        mScroller.set(viewPager, scroller)
        // 调整速度
        scroller.setDuration(0) //  0秒完成不在动画
    } catch (e: NoSuchFieldException) {
    } catch (e: IllegalArgumentException) {
    } catch (e: IllegalAccessException) {
    }
}

override fun onPageScrolled(position: Int, positionOffset: Float,
                            positionOffsetPixels: Int) {
    // Events are passed on only while the offset is at most 0.1, that is, near the start of the
    // page at position.
    if (positionOffset <= 0.1f) {
        listener?.onPageScrolled(position, viewPager.isTouching)
    }
}

override fun onPageSelected(position: Int) {
    listener?.onPageSelected(position)
}

override fun onPageScrollStateChanged(state: Int) {
    listener?.onPageScrollStateChanged(state)
}

override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Removing first keeps the listener registered only once, since initListener has already added
    // it.
    viewPager.removeOnPageChangeListener(this)
    viewPager.addOnPageChangeListener(this)
}

override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    viewPager.removeOnPageChangeListener(this)
}

fun setMargin() {
    setPageMargin(viewPager,
        DisplayUtils.dp2px(context, 12f).toInt())
}

private fun setPageMargin(viewPager: ViewPager, pageMargin: Int) {
    if (pageMargin == viewPager.pageMargin) {
        return
    }
    // The offset read before the margin change is applied again afterwards.
    val scrollX = viewPager.scrollX
    viewPager.pageMargin = pageMargin
    viewPager.scrollTo(scrollX, viewPager.scrollY)
}

fun scrollToCheck(index: Int) {
    var dis = 0f
    if (index >= 0) {
        // Adds one page height plus 12 dp for each index before the target. With index 3, a height
        // of 200 and 36 px of margin, this gives 708; a negative index gives 0.
        for (i in 0..index) {
            dis += (if (i == index) 0f else measuredHeight * 1f + DisplayUtils.dp2px(context, 12f))
        }
    }
    val scrollX = dis.toInt()
    // A target at or left of the current offset is jumped to. A target to the right is reached
    // only when it is under 50 pixels away; otherwise nothing moves.
    if (scrollX <= viewPager.scrollX) {
        viewPager.scrollTo(scrollX, 0)
    } else if (scrollX > viewPager.scrollX) {
        if ((scrollX - viewPager.scrollX) < 50) {
            viewPager.scrollTo(scrollX, 0)
        }
    }
}

companion object {
    private const val TAG = "FilterViewPager"
    private const val DEBUG = false
}

}
