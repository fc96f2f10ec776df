/*
 * Shows a list of strings as report rows: createItemView inflates each row into a
 * ReportItemViewHolder, and bindItemView fills in its title and divider.
 */
package quanodor

import android.view.View
import android.view.ViewGroup
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter

class ReportItemAdapter : BaseListAdapter<String>() {

    override fun bindItemView(viewHolder: BaseListAdapter.BaseViewHolder, position: Int) {
        val item = getItem(position) ?: return
        val reportHolder = viewHolder as? ReportItemViewHolder
        reportHolder?.titleView?.text = item
        // Example: with 3 items, position 2 equals itemCount - 1, so only its divider is GONE.
        reportHolder?.dividerView?.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseListAdapter.BaseViewHolder {
        val itemView = getLayoutInflater(parent.context).inflate(R.layout.dialog_report_item, parent, false)
        return ReportItemViewHolder(itemView)
    }
}
