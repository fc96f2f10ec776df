/*
 * View contract for an artifact detail screen, driven through a load start, the artifact and its
 * related mission, then completion or an error.
 */
package defPackage

import com.belsaren.quanodor.free.square.bean.Artifact
import com.belsaren.quanodor.free.square.bean.RelatedArtifact
import quanodor.BaseView

interface ArtifactDetailView : BaseView {
    /** A load begins. */
    fun onLoadStart()

    fun showArtifact(artifact: Artifact)

    fun showMission(relatedArtifact: RelatedArtifact)

    fun onLoadComplete()

    fun onLoadError()
}
