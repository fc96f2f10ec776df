/*
 * Binds one privacy row: the title comes from the adapter item, the value text from a string array
 * looked up by row index, and a check mark shows when that index is the selected one.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter

class PrivacyViewHolder(
    v: View,
    private val onItemClick: ((Int) -> Unit)?
) : BaseListAdapter.BaseViewHolder(v) {

    private val layout = itemView.findViewById<RelativeLayout>(R.id.rl_item_privacy_layout)
    private val titleView = itemView.findViewById<TextView>(R.id.tv_privacy_title)
    private val valueView = itemView.findViewById<TextView>(R.id.tv_privacy_value)
    private val selectedView = itemView.findViewById<ImageView>(R.id.iv_privacy_selected)

    /**
     * Loaded once per holder; bind indexes it by row position, so the adapter must not hold more
     * titles than this array has entries.
     */
    private val privacyValues = itemView.context.resources.getStringArray(R.array.publish_privacy_value)

    fun bind(titleStr: String, index: Int, selectedIndex: Int) {
        titleView?.text = titleStr
        valueView?.text = privacyValues[index]
        selectedView?.isVisible = index == selectedIndex
        layout?.setOnClickListener {
            onItemClick?.invoke(index)
        }
    }
}
