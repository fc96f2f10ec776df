/*
 * Lists privacy option titles with one row marked; the selected index and click listener live here
 * and are handed to each PrivacyViewHolder.
 */
package quanodor

import android.view.ViewGroup
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter

class PrivacyAdapter : BaseListAdapter<String>() {

    private var selectedIndex: Int = 0
    private var itemClickListener: ((Int) -> Unit)? = null

    /**
     * Holders receive the listener when created, so set it before rows are first created.
     */
    fun setOnItemClickListener(listener: ((Int) -> Unit)?) {
        itemClickListener = listener
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        // Rebinding every row moves the mark to the single row whose position equals the new
        // index.
        notifyDataSetChanged()
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        getItem(position)?.let {
            (viewHolder as? PrivacyViewHolder)?.bind(it, position, selectedIndex)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = getLayoutInflater(parent.context).inflate(R.layout.item_publish_privacy, parent, false)
        return PrivacyViewHolder(itemView, itemClickListener)
    }
}
