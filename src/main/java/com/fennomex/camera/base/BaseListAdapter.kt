/*
 * Keeps a list of items for a RecyclerView and sends taps and long presses on any row to two
 * optional callbacks, together with the row's adapter position. Subclasses supply createItemView
 * and bindItemView. onCreateViewHolder passes through createHolder to createItemView, and
 * onBindViewHolder casts the holder to BaseViewHolder, sets the click listeners and then calls
 * bindItemView. Positions come from the attached RecyclerView, so the callbacks are not called
 * until onAttachedToRecyclerView has stored it. One LayoutInflater is created on first request and
 * reused after that.
 */
package com.fennomex.camera.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * 封装了点击事件
 */
abstract class BaseListAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list, always replaced as a whole by setData or setDataWithoutNotify.
     */
    protected val items = ArrayList<T>()
    /**
     * Gets the tapped view and its position from getChildAdapterPosition, which can be
     * RecyclerView.NO_POSITION while a row is being removed.
     */
    var onItemClickListener: ((view: View, position: Int) -> Unit)? = null
    /**
     * Its result goes back to the view's long-click handling. When it is null, or no RecyclerView
     * is attached, the handler returns false.
     */
    var onItemLongClickListener: ((view: View, position: Int) -> Boolean)? = null
    protected var recyclerView: RecyclerView? = null
        private set
    private var layoutInflater: LayoutInflater? = null

    open fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The caller must issue a notify call afterwards, otherwise the RecyclerView keeps showing the
     * old rows.
     */
    open fun setDataWithoutNotify(data: List<T>) {
        items.clear()
        items.addAll(data)
    }

    /**
     * Returns null instead of throwing for any position out of range, for example -1 or
     * items.size.
     */
    open fun getItem(position: Int) = if (position in 0..(items.size - 1)) items[position] else null

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    // Named createViewHolder at first, which RecyclerView.Adapter already has as a final method.
    open fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createItemView(parent, viewType)
    }

    abstract fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder

    abstract fun bindItemView(holder: BaseViewHolder, position: Int)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder always returns a BaseViewHolder.
        bindViewHolder(holder as BaseViewHolder, position)
    }

    /**
     * Listeners are set again on every bind. The position is looked up when the tap happens, not
     * captured here, so it stays right after rows move.
     */
    open fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.itemView.setOnClickListener { view ->
            recyclerView?.let {
                this.onItemClickListener?.invoke(view, it.getChildAdapterPosition(view))
            }
        }
        holder.itemView.setOnLongClickListener { view ->
            return@setOnLongClickListener recyclerView?.let {
                this.onItemLongClickListener?.invoke(view, it.getChildAdapterPosition(view))
            } ?: false

        }
        bindItemView(holder, position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Creates the inflater from the first context passed in and reuses it on later calls.
     */
    protected fun getLayoutInflater(context: Context): LayoutInflater {
        var inflater = layoutInflater
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
            layoutInflater = inflater
        }
        return inflater!!
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
