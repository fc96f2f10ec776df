package defPackage

import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.materialugc.bean.RelatedMaterial
import quanodor.BaseView

interface MaterialUgcView : BaseView {

    /**
     * Both show methods (the material, the related lists) take non-null data.
     */
    fun onMaterialUpdated(material: MaterialBean)

    fun onRelatedMaterialLoaded(relatedMaterial: RelatedMaterial)

    override fun showLoading()

    fun showPlaceholders()

    fun showNoNet()

    fun showError()

    fun showData()
}
