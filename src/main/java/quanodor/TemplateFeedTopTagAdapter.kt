/*
 * Adapter that inflates a top-tag layout for each promotion banner and binds it through
 * TopTagViewHolder.
 */
package quanodor

import android.view.ViewGroup
import com.camera.lite.business.promotion.PromotionBanner
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter

class TemplateFeedTopTagAdapter : BaseListAdapter<PromotionBanner>() {

    override fun bindItemView(viewHolder: BaseViewHolder, position: Int) {
        val data = getItem(position)
        // Positions whose item is null, and holders of any other type, are left unbound.
        if (viewHolder is TopTagViewHolder && data != null) {
            viewHolder.bindData(data)
        }
    }

    override fun createItemView(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = getLayoutInflater(parent.context)
            .inflate(R.layout.item_template_feed_top_tag, parent, false)
        return TopTagViewHolder(view)
    }

}
