/*
 * Lists watermark choices, using each item's WatermarkType both as the row's view type and to pick
 * its layout and holder. The text property is shared by all rows: every bind passes it on, and
 * assigning it redraws the whole list.
 */
package defPackage

import android.view.ViewGroup
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder

class WatermarkAdapter : BaseListAdapter<WatermarkBean>() {

    var text: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal is the view type, which createItemView maps back with
        // values()[viewType]; a null item or type falls back to the base class's type.
        return getItem(position)?.dataType?.ordinal ?: super.getItemViewType(position)
    }

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        // Holders of any other class are left unbound.
        when (viewHolder) {
            is WatermarkViewHolder -> viewHolder.bind(getItem(position), text)
            is ImageViewHolder -> viewHolder.bind(getItem(position), text)
            is FontNameViewHolder -> viewHolder.bind(getItem(position), text)
            is SocialViewHolder -> viewHolder.bind(getItem(position), text)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // SOCIAL goes to the social layout through the else branch; a viewType outside the enum's
        // index range throws here.
        return when (WatermarkType.values()[viewType]) {
            WatermarkType.CUSTOM_IMAGE -> {
                val view = getLayoutInflater(parent.context).inflate(R.layout.item_watermark_custom, parent, false)
                WatermarkViewHolder(view)
            }
            WatermarkType.OFFICIAL -> {
                val view = getLayoutInflater(parent.context).inflate(R.layout.item_watermark_official, parent, false)
                ImageViewHolder(view)
            }
            WatermarkType.NAME -> {
                val view = getLayoutInflater(parent.context).inflate(R.layout.item_watermark_yourname, parent, false)
                FontNameViewHolder(view)
            }
            else -> {
                val view = getLayoutInflater(parent.context).inflate(R.layout.item_watermark_social, parent, false)
                SocialViewHolder(view)
            }
        }
    }
}
