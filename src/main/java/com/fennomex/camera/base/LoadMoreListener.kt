/*
 * Watches a RecyclerView's scrolling to decide when a LoadMoreAdapter should fetch more.
 * onScrolled records the last fully visible position for the current layout manager.
 * onScrollStateChanged compares that position with the item count once scrolling stops. If it lies
 * within the last two positions and the adapter's state allows a load, state becomes LOADING
 * before loadMoreAction runs. This blocks another trigger until state is changed again.
 */
package com.fennomex.camera.base

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.lang.ref.WeakReference

// 列表到底滑动监听，滑到底时回调{@link LoadMoreAdapter#loadMoreAction}
internal class LoadMoreListener(adapter: LoadMoreAdapter<*>) : RecyclerView.OnScrollListener() {
    private val adapterRef = WeakReference(adapter)
    /**
     * Starts at 0 and keeps its last value between scrolls.
     */
    private var lastVisiblePosition = 0
    /**
     * One slot per span, allocated on the first staggered scroll and reused after that.
     */
    private var lastPositions: IntArray? = null

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Any other kind of layout manager throws on the first scroll event.
        val layoutManager = recyclerView.layoutManager
        when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                if (lastPositions == null) {
                    lastPositions = IntArray(layoutManager.spanCount)
                }
                // Each span reports its own last fully visible position, and the largest one is
                // used.
                layoutManager.findLastCompletelyVisibleItemPositions(lastPositions!!)
                lastVisiblePosition = findMaxPosition(lastPositions)
            }
            is GridLayoutManager -> {
                // GridLayoutManager extends LinearLayoutManager, so this branch gives the same
                // result as the next one.
                lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            }
            else -> throw RuntimeException("Unsupported LayoutManager.")
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val layoutManager = recyclerView.layoutManager ?: return
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                && visibleItemCount > 0
                && lastVisiblePosition >= totalItemCount - 2) {
            val adapter = adapterRef.get() ?: return
            if (adapter.state == LoadState.COMPLETE
                    || adapter.state == LoadState.NET_ERROR
                    || (adapter.showNoMore && adapter.state == LoadState.NO_DATA)) {
                // Set before the callback runs, so later idle events see LOADING and do not
                // trigger again.
                adapter.state = LoadState.LOADING
                adapter.loadMoreAction?.invoke()
            }
        }
    }

    /**
     * Returns the largest entry, or 0 for a null array.
     */
    private fun findMaxPosition(positions: IntArray?): Int {
        var maxPosition = 0
        positions?.let { itemPositions ->
            maxPosition = itemPositions.get(0)
            val size = itemPositions.size
            for (i in 1 until size) {
                if (itemPositions.get(i) > maxPosition) {
                    maxPosition = itemPositions[i]
                }
            }
        }
        return maxPosition
    }

}
