/*
 * Holds the picked image paths for a new post, shown as AddImageViewHolder rows that share one
 * listener. Rows can be reordered with moveItem or removed by path. getSelectedImages returns the
 * backing list itself, so callers see later changes.
 */
package quanodor

import android.view.ViewGroup
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import java.util.Collections

class PublishSelectedImageAdapter : BaseListAdapter<String>() {

    private var listener: CommunityActionListener? = null

    fun setListener(listener: CommunityActionListener?) {
        this.listener = listener
    }

    /**
     * Moves one item by swapping neighbours step by step, so the items in between shift one place.
     * Example: [a, b, c] moving 0 to 2 swaps (0,1) and then (1,2), giving [b, c, a]. Equal indexes
     * skip both loops.
     */
    fun moveItem(startIndex: Int, endIndex: Int) {
        if (startIndex < endIndex) {
            for (i in startIndex until endIndex) {
                Collections.swap(items, i, i + 1)
            }
        } else if (startIndex >= endIndex + 1) {
            for (i in startIndex downTo endIndex + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        notifyItemMoved(startIndex, endIndex)
    }

    fun removeItem(picture: String) {
        val index = items.indexOf(picture)
        items.removeAt(index)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // one extra trailing item while fewer than 3 images are selected
        return if (items.size < 3) {
            items.size + 1
        } else {
            super.getItemCount()
        }
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        val holder = viewHolder as? AddImageViewHolder
        holder?.bind(getItem(position), position)
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = getLayoutInflater(parent.context)
        val view = inflater.inflate(R.layout.item_publish_selected_image, parent, false)
        // The listener is handed over when each holder is created.
        return AddImageViewHolder(view, listener)
    }

    fun getSelectedImages(): List<String> {
        return items
    }
}
