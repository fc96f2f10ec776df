/*
 * Shows one share target in a list: bind copies the ShareAppInfo's app name into the title view
 * and its icon resource into the image view.
 */
package quanodor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder

class ShareAppViewHolder(view: View) : BaseViewHolder(view) {
    val titleView = itemView.findViewById<TextView>(R.id.tv_share_transmit)
    val iconView = itemView.findViewById<ImageView>(R.id.iv_share_transmit)

    fun bind(shareApp: ShareAppInfo) {
        titleView?.text = shareApp.appName
        iconView?.setImageResource(shareApp.iconRes)
    }
}
