/*
 * Turns a list of PromotionBanner items into PromotionViewHolder cells inflated from the promotion
 * layout. Binding skips any position where getItem returns null or the holder has another type, so
 * that cell is not updated.
 */
package quanodor

import android.view.ViewGroup
import com.camera.lite.business.promotion.PromotionBanner
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder

class PromotionAdapter : BaseListAdapter<PromotionBanner>() {

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = getLayoutInflater(parent.context).inflate(R.layout.item_plus_function_promotion, parent, false)
        return PromotionViewHolder(view)
    }



    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        val promotion = getItem(position)
        if (promotion != null && viewHolder is PromotionViewHolder) {
            viewHolder.bind(promotion)
        }
    }
}
