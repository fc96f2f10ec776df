/*
 * Shows GrowOldItem entries in a RecyclerView and keeps one selected index, which each row uses to
 * show or hide its select marker. Tapping a row's container stores that position, passes the item
 * to the registered listener, then redraws every row. setSelectedPosition moves the selection
 * without calling the listener. selectedYearLabel and setSelectedItemChecked both work from the
 * stored index, so they act on whatever item currently sits at that position.
 */
package quanodor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ptu.photoeditor.R

class GrowOldAdapter : RecyclerView.Adapter<GrowOldAdapter.GrowOldViewHolder>() {
    /**
     * Null until setItems is called; itemCount is then 0, so nothing is bound.
     */
    private var items: List<GrowOldItem>? = null
    private var clickListener: OnItemClickListener? = null
    /**
     * Starts at 0, so the first row shows as selected before any tap; setItems does not reset it,
     * and if a shorter list arrives selectedItem returns null through getOrNull.
     */
    private var selectedIndex = 0

    open override fun onBindViewHolder(holder: GrowOldViewHolder, position: Int) {
        bindItem(holder, position)
    }

    open override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrowOldViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun setItems(items: List<GrowOldItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        clickListener = listener
    }

    fun setSelectedPosition(position: Int) {
        // Any position is rejected while the list is null or empty, because itemCount is 0.
        if (position < 0 || itemCount <= position) {
            return
        }
        selectedIndex = position
        notifyDataSetChanged()
    }

    val selectedItem: GrowOldItem?
        get() = items?.getOrNull(selectedIndex)

    val selectedYearLabel: String?
        get() = when (selectedIndex) {
            0 -> "now"
            1 -> "20years"
            2 -> "30years"
            3 -> "40years"
            else -> ""
        }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): GrowOldViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_grow_old_view, parent, false)
        return GrowOldViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    fun bindItem(holder: GrowOldViewHolder, position: Int) {
        if (items != null) {
            val item: GrowOldItem? = items!![position]
            if (item != null) {
                holder.bind(item, selectedIndex == position)
                // A new listener is attached on each bind and captures this bind's position and
                // item, so a recycled view always reports its latest row.
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The index is stored before the callback, so the listener already sees
                        // the new selectedItem; the full redraw then hides the old row's marker.
                        selectedIndex = position
                        if (clickListener != null) {
                            clickListener!!.onClickItem(item)
                        }
                        notifyDataSetChanged()
                    }
                })
            }
        }
    }

    fun setSelectedItemChecked(checked: Boolean) {
        // Guards against an index left out of range after the list changed.
        if (itemCount <= selectedIndex || selectedIndex < 0 || items == null) {
            return
        }
        val item: GrowOldItem? = items!![selectedIndex]
        item?.setChecked(checked)
    }

    class GrowOldViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val container: View
        private val selectView: View?
        private val picView: ImageView?
        private val nameView: TextView?
        fun bind(bean: GrowOldItem, selected: Boolean) {
            // The non-null assertions require the layout to contain the select, name and picture
            // views; binding throws if any lookup returned null.
            selectView!!.setVisibility(if (selected) View.VISIBLE else View.GONE)
            nameView!!.setText(bean.name)
            picView!!.setImageResource(bean.imageRes)
        }

        init {
            container = view.findViewById(com.ellevan.edit.R.id.rl_container)
            picView = view.findViewById(R.id.iv_pic) as ImageView?
            selectView = view.findViewById(com.ellevan.edit.R.id.iv_select)
            nameView = view.findViewById(R.id.tv_name) as TextView?
        }
    }

    interface OnItemClickListener {
        fun onClickItem(model: GrowOldItem)
    }
}
