/*
 * Adapts a list of nullable StickerInfo items into rows inflated from item_only_image, each held
 * by an ImageViewHolder that binds its item.
 */
package quanodor

import android.view.ViewGroup
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder

class OnlyImageAdapter : BaseListAdapter<StickerInfo?>() {

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val contentView = getLayoutInflater(parent.context).inflate(R.layout.item_only_image, parent, false)
        return ImageViewHolder(contentView)
    }

    override fun bindItemView(holder: BaseViewHolder, position: Int) {
        val item = getItem(position)
        // A holder of any other type is left unbound.
        if (holder is ImageViewHolder) {
            holder.bind(item)
        }
    }
}
