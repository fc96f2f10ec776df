/*
 * Pages through items one at a time using a PagerSnapHelper and reports paging through two
 * optional callbacks. Each change into a scroll state other than idle fires onPageScrolling. Once
 * scrolling settles, the position of the snapped view and the layout manager's item count go to
 * onPageSelected.
 */
package com.belsaren.quanodor.free.community.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class LooperRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {

    var onPageScrolling: (() -> Unit)? = null
    /**
     * Receives the snapped item's position, then the layout manager's item count.
     */
    var onPageSelected: ((Int, Int) -> Unit)? = null

    private val snapHelper = PagerSnapHelper()

    init {
        snapHelper.attachToRecyclerView(this)
        layoutManager = LooperLayoutManager()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManagerLocal = recyclerView.layoutManager ?: return
                    // If no snap view is found, onPageSelected is not called for this stop.
                    snapHelper.findSnapView(layoutManagerLocal)?.let {
                        onPageSelected?.invoke(layoutManagerLocal.getPosition(it), layoutManagerLocal.itemCount)
                    }
                } else {
                    onPageScrolling?.invoke()
                }
            }
        })
    }
}
