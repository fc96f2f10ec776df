/*
 * Shows template detail cards with native ad cards mixed in. getItemViewType returns 1 for
 * NativeAdBean and 0 otherwise. createItemView builds the matching holder with its width forced to
 * itemWidth. bindItemView binds only when the holder type and the item type agree.
 */
package quanodor

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter

class TemplateDetailAdapter(private val imageWidth: Int, private val imageHeight: Int, private val itemWidth: Int) : BaseListAdapter<Any>() {

    companion object {}

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        getItem(position)?.let { item ->
            if (viewHolder is NativeAdViewHolder && item is NativeAdBean) {
                viewHolder.bindNativeAd(
                        item.nativeAd,
                        item.index
                )
            }

            if (viewHolder is TemplateDetailViewHolder && item is StickerInfo) {
                viewHolder.bindTemplate(item)
            }
        }
    }

    /**
     * Null items and unknown types also fall to 0, so they get a detail holder that bindItemView
     * then leaves unbound.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).run {
            when (this) {
                is NativeAdBean -> {
                    1
                }
                is StickerInfo -> {
                    0
                }
                else -> 0
            }
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == 1) {
            val itemView = getLayoutInflater(parent.context)
                    .inflate(R.layout.item_template_detail_ad, parent, false)
            (itemView.layoutParams as? RecyclerView.LayoutParams)?.apply {
                width = itemWidth
            }
            return NativeAdViewHolder(itemView)
        }

        val itemView = getLayoutInflater(parent.context)
                .inflate(R.layout.item_template_detail, parent, false)
        (itemView.layoutParams as? RecyclerView.LayoutParams)?.apply {
            width = itemWidth
        }
        return TemplateDetailViewHolder(itemView, imageWidth, imageHeight)
    }
}
