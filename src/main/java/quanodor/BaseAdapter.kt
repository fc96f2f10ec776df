package quanodor

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter (BaseListFragment's pages, the square's SquareAdapter) whose content rows come from the
 * subclass or items, followed by the footer view while one is set (the load-more row). setData replaces
 * the rows. A subclass gives its rows either as items (onCreateItemViewHolder/onBindItemViewHolder) or,
 * with rows of several kinds, as content (getContentItemCount, getContentItemViewType,
 * onCreateContentViewHolder, onBindContentViewHolder).
 */
abstract class BaseAdapter<Bean, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var footerView: View? = null

    /** The rows, for a subclass that keeps none of its own (TemplateUseAdapter). */
    protected val items = ArrayList<Bean>()

    open fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        throw UnsupportedOperationException("rows are given as content")

    open fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    open fun getContentItemCount(): Int = getDataCount()

    open fun getContentItemViewType(position: Int): Int = 0

    open fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        onCreateItemViewHolder(parent, viewType)

    open fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindItemViewHolder(holder, position)

    open fun resetItems(data: List<Bean>?) {
        items.clear()
        data?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    open fun getDataCount(): Int = items.size

    fun getItem(position: Int): Bean? = items.getOrNull(position)

    /** The rows come first, so a row's index is its adapter position. */
    fun toAdapterPosition(index: Int): Int = index

    fun setData(data: List<Bean>?) {
        resetItems(data)
    }

    fun addFooterView(view: View) {
        footerView = view
    }

    fun removeFooterView() {
        if (footerView == null) return
        footerView = null
        notifyItemRemoved(getContentItemCount())
    }

    override fun getItemCount(): Int = getContentItemCount() + if (footerView == null) 0 else 1

    override fun getItemViewType(position: Int): Int =
        if (position >= getContentItemCount()) FOOTER_TYPE else getContentItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val footer = footerView
        if (viewType == FOOTER_TYPE && footer != null) {
            (footer.parent as? ViewGroup)?.removeView(footer)
            return object : RecyclerView.ViewHolder(footer) {}
        }
        return onCreateContentViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < getContentItemCount()) onBindContentViewHolder(holder, position)
    }

    companion object {
        private const val FOOTER_TYPE = Int.MAX_VALUE
    }
}
