/*
 * Loads one material's detail and its related materials for a MaterialUgcView. The view is read
 * again from view2 inside each callback, so results are dropped when no matching view is attached.
 * Exposure of related items is logged at most once per artifact id for the lifetime of the
 * presenter.
 */
package quanodor

import android.content.Context
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.belsaren.quanodor.materialugc.bean.RecommendArtifact
import com.belsaren.quanodor.materialugc.bean.RelatedMaterial
import defPackage.ArtifactNavigator
import defPackage.MaterialUgcView

class MaterialDetailPresenter : BasePresenter2() {
    private var loggedIds = HashSet<Long>()

    fun loadMaterialDetail(materialId: String) {
        val ugcView: MaterialUgcView? = view2 as? MaterialUgcView
        ugcView?.showLoading()

        // Placeholders stay up until the fetch callback replaces them with data, an error screen
        // or the no-network screen.
        if (ugcView != null) {
            ugcView.showPlaceholders()
        }

        MaterialRepository.getInstance().fetchMaterialDetail(materialId, object : ApiCallback.Callback2<MaterialBean> {
            override fun onSuccess(data: MaterialBean) {
                val ugcView: MaterialUgcView? = view2 as? MaterialUgcView
                ugcView?.showData()
                ugcView?.onMaterialUpdated(data)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                val ugcView :MaterialUgcView? = view2 as? MaterialUgcView
                // Only the codes -992 and -993 lead to the no-network screen; every other code
                // shows the generic error.
                if (errorCode != -992 && errorCode != -993) {
                    ugcView?.showError()
                } else {
                    ugcView?.showNoNet()
                }
            }
        })
    }

    fun loadMaterialList(materialId: String, pageId: String?) {
        MaterialRepository.getInstance().fetchRelatedMaterials(materialId, pageId, SquareConfig.isSquareEnabled(), object : ApiCallback.Callback2<RelatedMaterial> {
            override fun onSuccess(data: RelatedMaterial) {
                // The view is called only when at least one of the two lists has items; empty
                // results and errors leave it unchanged.
                if (data.recommendArtifacts?.isNotEmpty() == true || data.recommendMaterials?.isNotEmpty() == true) {
                    (view2 as? MaterialUgcView)?.onRelatedMaterialLoaded(data)
                }
            }

            override fun onError(errorCode: Int, errorMsg: String?) {

            }
        })
    }

    fun openMaterialPage(context: Context, id: Long, source: String?, pageName: String?) {
        ArtifactNavigator.openArtifactById(context, id, source, pageName)
    }

    fun logRelatedExposure(data: RecommendArtifact, position: Int, container: String, parerId: String) {
        // A second call with the same artifact id does nothing, whatever its position or
        // container.
        if (!loggedIds.contains(data.artifactId)) {
            loggedIds.add(data.artifactId)
            SquareEventLogger.logFeedCard(
                    "related_post",
                    "",
                    data.artifactId.toString(),
                    "post",
                    "",
                    "$position",
                    data.strategy,
                    container,
                    data.recId,
                    parerId
            )
        }
    }

    override fun cancel() {

    }
}
