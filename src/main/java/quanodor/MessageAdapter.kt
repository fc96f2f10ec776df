/*
 * Adapts a paged list of BaseMessage items for display, inflating square_item_message rows into
 * SquareMessageViewHolder instances and binding each row to its message. The listener fields hold
 * nullable callbacks that stay unset until a caller assigns them. Each holder is built with this
 * adapter, so it can reach them.
 */
package quanodor

import android.view.ViewGroup
import com.belsaren.quanodor.free.square.bean.BaseMessage
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.LoadMoreAdapter
import com.fennomex.camera.lite.square.R

class MessageAdapter : LoadMoreAdapter<BaseMessage>() {

    var itemClickListener: ((Long, Long, Boolean) -> Unit)? = null
    var avatarClickListener: ((Long, Long, Boolean) -> Unit)? = null
    var followClickListener: ((Long, Long, Boolean) -> Unit)? = null
    var tagClickListener: ((String, Long, Boolean) -> Unit)? = null

    var likeListener: ((Long, Boolean) -> Unit)? = null
    var followListener: ((Long, Boolean) -> Unit)? = null
    var deleteListener: ((Long, Boolean) -> Unit)? = null
    var reportListener: ((Long, Boolean) -> Unit)? = null

    override fun bindItemView(holder: BaseListAdapter.BaseViewHolder, position: Int) {
        // Any holder that is not a SquareMessageViewHolder is skipped, and a null item at the
        // position binds nothing.
        if (holder is SquareMessageViewHolder) {
            getItem(position)?.let { it ->
                holder.bind(it)
            }
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseListAdapter.BaseViewHolder {
        // The parent is passed for layout params but the row is not attached, because the list
        // adds the view itself.
        val view = getLayoutInflater(parent.context).inflate(R.layout.square_item_message, parent, false)
        return SquareMessageViewHolder(this, view)
    }
}
