/*
 * Binds an image row. The row is selected when the bean's id equals selectedId and shows the
 * bean's preview drawable. A null bean leaves the row unchanged.
 */
package defPackage

import android.view.View
import android.widget.ImageView
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter

class ImageViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.iv_image)

    fun bind(bean: WatermarkBean?, selectedId: String?) {
        bean?.let {
            imageView.isSelected = it.id == selectedId
            imageView.setImageResource(it.iconPreviewResId)
        }
    }
}
