package quanodor

import android.graphics.Color
import android.view.ViewGroup
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter

/**
 * The app row of the post share sheet (ShareTransmitDialog): icon and name of each target; white
 * names on the full-screen sheet's dark background.
 */
class ShareTransmitAdapter(private val white: Boolean) : BaseListAdapter<ShareAppInfo>() {

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return ShareAppViewHolder(getLayoutInflater(parent.context).inflate(R.layout.item_share_transmit, parent, false))
    }

    override fun bindItemView(holder: BaseViewHolder, position: Int) {
        val item = getItem(position) ?: return
        (holder as ShareAppViewHolder).run {
            bind(item)
            if (white) titleView?.setTextColor(Color.WHITE)
        }
    }
}
