/*
 * Looks up a report row's title and divider views once, when the holder is created, for
 * ReportItemAdapter to fill in.
 */
package quanodor

import android.view.View
import android.widget.TextView
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter

class ReportItemViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
    val titleView: TextView? = itemView.findViewById(R.id.tv_report_title)
    val dividerView: View? = itemView.findViewById(R.id.v_report_line)
}
