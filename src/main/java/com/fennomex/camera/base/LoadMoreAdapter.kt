/*
 * Adds one footer row after the data rows and drives it from state. The footer is always the last
 * position and gets view type Int.MAX_VALUE. Every data row gets type 1, so createItemView in
 * subclasses only receives that type. A change of state rebinds only the footer. Attaching to a
 * RecyclerView adds a LoadMoreListener, which sets state to LOADING and calls loadMoreAction near
 * the end of the list. That listener starts a load only from COMPLETE, NET_ERROR, or NO_DATA with
 * showNoMore, and it only ever sets LOADING, so state must be set back from outside before another
 * load can start.
 */
package com.fennomex.camera.base

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class LoadMoreAdapter<T> : BaseListAdapter<T>() {
    /**
     * Setting the same value twice does nothing. itemCount - 1 is always the footer index.
     */
    var state = LoadState.NONE
        set(value) {
            if (field != value) {
                field = value
                notifyItemChanged(itemCount - 1)
            }
        }

    /**
     * When true, NO_DATA still lets a scroll to the end start another load. When false, NO_DATA
     * stops further loads.
     */
    var showNoMore = false
    // 滑到底回调
    var loadMoreAction: (() -> Unit)? = null
    // 重试回调
    var retryAction: (() -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as BaseViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    open fun replaceItems(data: List<T>, notifyRangeChanged: Boolean) {
        // Read before replacing, this is the old footer index, equal to the old data count. With
        // 20 old and 30 new items, positions 0..19 are reported changed and 20..29 inserted; with
        // fewer new items the rows past them are reported removed.
        val fromPosition = itemCount - 1
        items.clear()
        items.addAll(data)
        if (notifyRangeChanged) {
            notifyItemRangeChanged(0, minOf(fromPosition, data.size))
            if (data.size > fromPosition) notifyItemRangeInserted(fromPosition, data.size - fromPosition)
            if (data.size < fromPosition) notifyItemRangeRemoved(data.size, fromPosition - data.size)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        // One extra position for the footer, so an empty list still has itemCount 1.
        return super.getItemCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With 5 items, itemCount is 6 and position 5 is the footer.
        return if (position == itemCount - 1) Int.MAX_VALUE else 1
    }

    override fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == Int.MAX_VALUE) {
            val itemView = getLayoutInflater(parent.context).inflate(R.layout.loading_footer, parent, false)
            val layoutManager = recyclerView?.layoutManager
            // Full span keeps the footer across all columns of a staggered grid instead of filling
            // one cell.
            if (layoutManager is StaggeredGridLayoutManager || layoutManager is GridLayoutManager) {
                val lp = StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.isFullSpan = true
                itemView.layoutParams = lp
            }
            return FooterViewHolder(itemView, this)
        } else {
            return super.createHolder(parent, viewType)
        }
    }

    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        // Footer rows only show the state. They get no click listeners and never reach
        // bindItemView.
        if (holder is FooterViewHolder) {
            holder.showState(state)
        } else {
            super.bindViewHolder(holder, position)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The listener holds this adapter weakly and reads state and the callbacks from it each
        // time scrolling stops.
        recyclerView.addOnScrollListener(LoadMoreListener(this))
    }

}
