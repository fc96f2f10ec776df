/*
 * Watches a list laid out by a LinearLayoutManager for paging, scroll direction and item exposure.
 * onScrolled calls onLoadMore when a downward step reaches the bottom. It signals
 * StoreScrollListener when a step passes 15dp in either direction. When the list is idle and
 * scrollEnabled is on, handleScroll finds the last fully visible TopicViewHolder and reports its
 * 1-based position. scrollState keeps the last state given to onScrollStateChanged. So onScrolled
 * runs the exposure pass only for scroll steps reported while idle, such as after a layout pass.
 */
package quanodor

import android.graphics.Rect
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.lite.store.StoreBase
import kotlin.math.abs

class TopicScrollListener constructor(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    private val TAG = "TopicScrollListener"

    private var firstVisiblePosition = -1

    private var lastVisiblePosition = -1

    private var visibleItemCount = -1

    /**
     * Exposure handling is off until setScrollEnabled(true) is called.
     */
    private var scrollEnabled = false

    private val visibleRect = Rect()

    private var logEnabled = false

    // 普通的滑动监听
    private var loadMoreListener: LoadMoreListener? = null
    private var storeScrollListener: StoreScrollListener? = null

    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so an onScrolled before any state change counts
     * as idle.
     */
    private var scrollState: Int = 0

    fun isScrollEnabled(): Boolean {
        return scrollEnabled
    }

    fun setLoadMoreListener(loadMoreListener: LoadMoreListener) {
        this.loadMoreListener = loadMoreListener
    }

    fun setStoreScrollListener(listener: StoreScrollListener?) {
        if (logEnabled) {
            Log.d(TAG, "setIStoreScrollListener() called")
        }
        storeScrollListener = listener
    }

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        scrollState = newState
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && scrollEnabled) {
            if (logEnabled) {
                Log.d(TAG, "========onScrollStateChanged调起了====handleScroll触发打点===")
            }
            handleScroll(recyclerView, false)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && scrollEnabled) {
            if (logEnabled) {
                Log.d(TAG, "=========onScrolled调起了====handleScroll触发打点=====")
            }
            handleScroll(recyclerView, true)
        }

        if (dy > 0) {
            val isBottom = recyclerView.computeVerticalScrollExtent() +
                recyclerView.computeVerticalScrollOffset() >=
                recyclerView.computeVerticalScrollRange()
            if (isBottom) {
                loadMoreListener?.onLoadMore()
            }

            // The threshold is in pixels, so steps between -threshold and threshold raise no
            // direction callback. At 3x density 15dp is 45px, so a dy of 30 is ignored.
            if (dy > scrollThreshold) {
                storeScrollListener?.onScrolledDown()
            }
        } else {
            if (dy < -scrollThreshold) {
                storeScrollListener?.onScrolledUp()
            }
        }
    }

    fun handleScroll(view: RecyclerView?, scrolled: Boolean) {

        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        //判断高度
        val rvHeight = view?.height
        // item 有固定的高度
        val firstItem = layoutManager.findViewByPosition(0)

        // Worked out once, from the height of the item at position 0 while it is laid out: for
        // example, 1200 / 300 gives 4, and the integer division drops any remainder. If position 0
        // is never laid out, onScrollStopped receives -1.
        if (visibleItemCount == -1 && firstItem != null && rvHeight != null && firstItem.height != 0) {
            visibleItemCount = rvHeight / firstItem.height
        }

        // Either value is -1 when the layout manager has no visible items.
        if (firstVisible == -1 || lastVisible == -1) {
            return
        }

        // After these steps, the two fields hold the current visible range.
        if (firstVisiblePosition == -1) {
            firstVisiblePosition = firstVisible
        }
        if (lastVisiblePosition == -1) {
            lastVisiblePosition = lastVisible
        }
        if (firstVisiblePosition != firstVisible) {
            firstVisiblePosition = firstVisible
        }
        if (lastVisiblePosition != lastVisible) {
            lastVisiblePosition = lastVisible
        }

        var exposedPosition = -1

        // The last match wins, so the highest fully visible position is kept. For example, in 2..5
        // with only 3 and 4 fully shown, 4 is kept and reported as 5.
        for (position in firstVisiblePosition..lastVisiblePosition) {
            val visible = isItemExposed(view, position)
            if (visible) {
                exposedPosition = position
            }
        }

        if (scrolled) {
            loadMoreListener?.onScrollStopped(visibleItemCount)
        }

        if (exposedPosition != -1) {
            loadMoreListener?.onItemExposed(exposedPosition + 1)
        }
    }

    /**
     * An item counts only if its whole measured height is on screen and its holder is a
     * TopicViewHolder. For example, 250 visible pixels of 300 gives about 0.83, which is rejected.
     */
    private fun isItemExposed(view: RecyclerView?, position: Int): Boolean {
        val itemView = layoutManager.findViewByPosition(position) ?: return false
        val measuredHeight = itemView.measuredHeight

        // Fills the shared visibleRect with the on-screen part of the item; the Boolean it returns
        // is not used.
        itemView.getGlobalVisibleRect(visibleRect)

        val offset = abs(visibleRect.top - visibleRect.bottom)

        // 完全可见才算曝光
        if (!(offset / (measuredHeight * 1.0f) >= 1)) {
            return false
        }

        val viewHolder = view?.findContainingViewHolder(itemView) ?: return false

        if(viewHolder is TopicAdapter.TopicViewHolder){
             return true
        }
        return false
    }

    companion object {
        /**
         * Converted to pixels once, when the companion is first used, with the context from
         * StoreBase.getContext().
         */
        private val scrollThreshold: Int = ScreenUtils.dpToPx(StoreBase.getContext(), 15.0f)
    }
}
