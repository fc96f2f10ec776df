/*
 * Shows PhotoFrame items in a list. It inflates one frame cell layout per row and gives each
 * FrameViewHolder its item plus the current selection. Assigning selectedId redraws every row, so
 * the old and the new selection both update.
 */
package defPackage

import android.view.ViewGroup
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder

class FrameAdapter : BaseListAdapter<PhotoFrame>() {

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createFrameViewHolder(parent, viewType)
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        (viewHolder as? FrameViewHolder)?.bind(getItem(position), selectedId)
    }

    fun createFrameViewHolder(parent: ViewGroup, viewType: Int): FrameViewHolder {
        val contentView = getLayoutInflater(parent.context).inflate(R.layout.item_operation_ui_frame_view, parent, false)
        return FrameViewHolder(contentView)
    }

    // 1500000 is the id of the "Original" frame
    var selectedId: Int = 1500000
        set(value) {
            field = value
            notifyDataSetChanged()
        }
}
