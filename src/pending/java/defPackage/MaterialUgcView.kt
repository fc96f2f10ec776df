package defPackage

import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.materialugc.bean.RelatedMaterial
import quanodor.BaseView

interface MaterialUgcView : BaseView {

    /**
     * Both show methods accept null data.
     */
    fun showMaterial(data: MaterialBean?)

    fun showRelated(data: RelatedMaterial?)

    fun showLoading()

    fun hideLoading()
}
