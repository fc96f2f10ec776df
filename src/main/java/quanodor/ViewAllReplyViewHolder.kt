/*
 * Shows a view-all-replies row whose text formats the pair's count into a string resource and
 * whose tap reports the pair's id.
 */
package quanodor

import android.view.View
import android.widget.TextView
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter

class ViewAllReplyViewHolder(
    view: View,
    private val onViewAllClick: ((String) -> Unit)?
) : BaseListAdapter.BaseViewHolder(view) {

    private val viewAllView: TextView? = itemView.findViewById(R.id.tv_view_all_reply)
    private val viewAllFormat: String = itemView.context.getString(R.string.view_all_reply)

    fun bind(pair: Pair<String?, Int>) {
        viewAllView?.let {
            it.text = String.format(viewAllFormat, pair.second)
            it.setOnClickListener {
                // A null id is passed on as an empty string.
                onViewAllClick?.invoke(pair.first ?: "")
            }
        }
    }
}
