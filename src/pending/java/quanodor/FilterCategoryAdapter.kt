/*
 * Lists filter category names as tappable titles. The selected title is fully opaque and the
 * others are dimmed, with text size scaled to the item width.
 */
package quanodor

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.DisplayUtils

class FilterCategoryAdapter(private val itemWidth: Int) : BaseListAdapter<String>() {
    private var selectedPosition = 0
    var onItemClick: ((Int) -> Unit)? = null

    /**
     * Rebinds every row, so both the old and the new selected titles update their alpha.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseListAdapter.BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_item_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun bindItemView(holder: BaseListAdapter.BaseViewHolder, position: Int) {
        getItem(position)?.let { item ->
            (holder as? CategoryViewHolder)?.let {
                it.titleView?.text = item
                // The listener captures the position at bind time. It reports that index, not the
                // item.
                it.titleView?.setOnClickListener{
                    onItemClick?.invoke(position)
                }
                it.titleView?.alpha = if (selectedPosition == position) 1f else 0.4f
                // Widths up to the pixel width of 360dp get 13; wider ones scale by itemWidth
                // divided by that width. For example, twice that width gives 26.
                it.titleView?.textSize = if (itemWidth <= DisplayUtils.dpToPx(holder.itemView.context, 360f)) 13f else 13f * (itemWidth / DisplayUtils.dpToPx(holder.itemView.context, 360f))
            }
        }
    }

}
