package defPackage

import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.materialugc.bean.RelatedMaterial
import quanodor.BaseView

interface MaterialUgcView : BaseView {

    /**
     * The detail page's states, named as MaterialDetailActivity implements them: the material, its
     * related lists, placeholders while loading, and the error, no-network and data states.
     */
    fun onMaterialUpdated(material: MaterialBean)

    fun onRelatedMaterialLoaded(relatedMaterial: RelatedMaterial)

    override fun showLoading()

    fun showPlaceholders()

    fun showNoNet()

    fun showError()

    fun showData()
}
