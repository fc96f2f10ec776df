/*
 * Scrolls its own content smoothly with a Scroller, and each new scroll starts from where the
 * previous one was heading.
 */
package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.Scroller

class TransmitScrollerView @JvmOverloads constructor(
		context: Context,
		attrs: AttributeSet? = null,
		defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

	private val scroller = Scroller(context)

	/**
	 * Turns a target into an offset from the last final position. With finalX 100 and x 40, it
	 * scrolls by -60.
	 */
	fun smoothScrollTo(x: Int, y: Int) {
		val dx = x - scroller.finalX
		val dy = y - scroller.finalY
		startScrolling(dx, dy)
	}

	fun startScrolling(x: Int, y: Int) {
		scroller.startScroll(scroller.finalX, scroller.finalY, x, y)
		invalidate()
	}

	override fun computeScroll() {
		/*判断Scroller是否执行完毕：*/
		if (scroller.computeScrollOffset()) {
			// Each frame applies the current offset and requests another frame until the scroller
			// finishes.
			scrollTo(scroller.currX, scroller.currY)
			postInvalidate()
		}
		super.computeScroll()
	}
}
