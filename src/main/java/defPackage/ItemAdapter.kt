/*
 * Shows a list of SpiralResource in which every row uses one holder kind, chosen by type rather
 * than by position. createItemView inflates the layout for that type. bindItemView hands each
 * holder its item together with the shared selectedId. Setting a new selection redraws every row.
 */
package defPackage

import android.view.ViewGroup

import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter

class ItemAdapter : BaseListAdapter<SpiralResource>() {

    /**
     * Read only in createItemView, so it decides the holder kind only for views created after it
     * is set.
     */
    var type:ViewType = ViewType.SPIRAL
    /**
     * Holders compare it with the hash code of each item id.
     */
    private var selectedId = -1
    fun setSelectedId(selectedId: Int) {
        this.selectedId = selectedId
        notifyDataSetChanged()
    }

    override fun bindItemView(viewHolder: BaseViewHolder, i: Int) {
        // Holders of any other kind are left unbound.
        when (viewHolder) {
            is IconItemViewHolder -> viewHolder.bind(getItem(i), selectedId)
            is EffectsViewHolder -> viewHolder.bind(getItem(i), selectedId)
            is MaskViewHolder -> viewHolder.bind(getItem(i), selectedId)
        }
    }

    override fun createItemView(parent: ViewGroup, i: Int): BaseViewHolder {
        return when (type) {
            ViewType.SPIRAL -> {
                val view = getLayoutInflater(parent.context).inflate(R.layout.item_operation_ui_spiral_view, parent, false)
                IconItemViewHolder(view)
            }
            ViewType.EFFECTS -> {
                val view = getLayoutInflater(parent.context).inflate(R.layout.item_operation_ui_effects_view, parent, false)
                EffectsViewHolder(view)
            }
            ViewType.MASK -> {
                val view = getLayoutInflater(parent.context).inflate(R.layout.item_operation_ui_mask_view, parent, false)
                MaskViewHolder(view)
            }
        }
    }
}
