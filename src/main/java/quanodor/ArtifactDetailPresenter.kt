/*
 * Loads one artifact by id through the shared repository and moves the view through its loading,
 * shown, complete or error states. A second call fetches related content for the same artifact and
 * shows it as a mission. The view is cast to ArtifactDetailView at each step, so a view of another
 * type receives no updates.
 */
package quanodor

import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.RelatedArtifact
import defPackage.ArtifactDetailView

class ArtifactDetailPresenter() : BasePresenter2() {
    override fun cancel() {
    }

    fun loadArtifact(artifactId: Long) {
        (view as? ArtifactDetailView)?.onLoadStart()
        (view as? ArtifactDetailView)?.showLoading()
        // The view is read again when the reply arrives, so the update goes to whatever view is
        // attached at that moment.
        ArtifactRepository.getInstance().getArtifact(artifactId, object : ApiCallback.Callback2<Artifact> {
            override fun onSuccess(data: Artifact) {
                val callback = view as? ArtifactDetailView
                callback?.hideLoading()
                callback?.showArtifact(data)
            }

            override fun onFailure(i: Int, s: String?) {
                val callback = view as? ArtifactDetailView
                // these two codes are handled apart from a general load error
                if (i == -992 || i == -993) {
                    callback?.onLoadComplete()
                } else {
                    callback?.onLoadError()
                }
            }
        })
    }

    fun loadTagged(artifactId: Long, authorName: String?) {
        ArtifactRepository.getInstance().getTagged(artifactId, authorName, object:ApiCallback.Callback2<RelatedArtifact>{
            override fun onSuccess(data: RelatedArtifact) {
                (view as? ArtifactDetailView)?.showMission(data)
            }

            // A failed lookup of related content leaves the view unchanged.
            override fun onFailure(code: Int, msg: String?) {
            }

        })
    }
}
