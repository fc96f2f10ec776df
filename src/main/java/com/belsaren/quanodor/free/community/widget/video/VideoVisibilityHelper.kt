/*
 * Tracks which video card in a RecyclerView list counts as active while scrolling.
 * checkVisibleItems scans the visible positions, picks the card with the largest visible height
 * fraction and reports changes through ItemVisibilityListener. It keeps the active position in
 * activeIndex between calls. onScrolled only records the scroll direction.
 */
package com.belsaren.quanodor.free.community.widget.video

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class VideoVisibilityHelper {

    interface ItemVisibilityListener {

        /**
         * 变成可见
         * @param position 当前可见item
         */
        fun onItemActivated(position: Int)

        /**
         * 由可见状态变成不可见
         * @param position 当前不可见item
         */
        fun onItemDeactivated(position: Int)
    }

    private var listener: ItemVisibilityListener? = null

    private var scrollDirection = ScrollDirection.NONE

    /**
     * -1 means no item is active.
     */
    private var activeIndex = -1

    fun setListener(listener: ItemVisibilityListener?) {
        this.listener = listener
    }

    fun onScrolled(dy: Int) {
        if (dy < 0) {
            if (scrollDirection != ScrollDirection.UP) scrollDirection = ScrollDirection.UP
        } else if (dy > 0) if (scrollDirection != ScrollDirection.BOTTOM) scrollDirection =
            ScrollDirection.BOTTOM
    }

    fun checkVisibleItems(recyclerView: RecyclerView, cardViewId: Int) {
        // Requires a LinearLayoutManager; any other manager makes this cast throw.
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val firstPos = manager.findFirstVisibleItemPosition()
        val lastPos = manager.findLastVisibleItemPosition()
        var activePos = -1
        var activeVisibleHeightRatio = -1f
        val visibleRect = Rect()
        for (position in firstPos..lastPos) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
            // Items that have no visible card with cardViewId are skipped and cannot become
            // active.
            if (viewHolder == null || viewHolder.itemView == null) continue

            val cardView = viewHolder.itemView.findViewById<VideoListPlayerCard?>(cardViewId) ?: continue

            if (cardView.visibility != View.VISIBLE) continue
            visibleRect.setEmpty()
            //测试是否可见
            val viewVisibleHeightRatio = if (cardView.getGlobalVisibleRect(visibleRect)) {
                val visibleHeight = visibleRect.height()
                visibleHeight * 1f / cardView.height
            } else {
                0f
            }
            // The strict comparison keeps the earliest position when two cards show the same
            // fraction.
            if (viewVisibleHeightRatio > activeVisibleHeightRatio) {
                activePos = position
                activeVisibleHeightRatio = viewVisibleHeightRatio
            }
        }

        // An item must show more than half its height; 240 of 400 px gives 0.6 and qualifies.
        // onItemActivated fires on every such call, even when the same item stays active, and the
        // previous item is deactivated only when it differs.
        if (activeVisibleHeightRatio > 0.5) {

            if (activeIndex > -1 && activeIndex != activePos) {
                listener?.onItemDeactivated(activeIndex)
            }
            listener?.onItemActivated(activePos)
            activeIndex = activePos
        } else {
            if (activeIndex > -1) {
                listener?.onItemDeactivated(activeIndex)
                activeIndex = -1
            }
        }
    }

    enum class ScrollDirection {
        NONE, UP, BOTTOM
    }
}
