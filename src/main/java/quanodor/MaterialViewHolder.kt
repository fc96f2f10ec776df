/*
 * List row that shows a feed card, passing it both the material data and its adapter position.
 */
package quanodor

import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.base.BaseListAdapter

class MaterialViewHolder(private val view: FeedCardView) : BaseListAdapter.BaseViewHolder(view) {
    fun bind(info: MaterialBean, pos: Int) {
        view.bind(info)
        view.setPosition(pos)
    }
}
