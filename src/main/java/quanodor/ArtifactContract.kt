package quanodor

import android.content.Context
import com.belsaren.quanodor.free.square.bean.Artifact
import defPackage.ArtifactNavigator

/**
 * What a feed's post (artifact) card asks of its page: the taps on the card and the screens it
 * opens. The save-complete page's SaveResultPresenter, the post page's ArtifactPresenter and the
 * post rank's SquareArtifactPresenter implement it, each under the names it uses; a member hands
 * on to the one of the same meaning, so a page overrides the name it uses.
 */
interface ArtifactContract {
    fun onArtifactLike(artifact: Artifact?, isLiked: Boolean) {
        artifact?.let { likeArtifact(it, isLiked) }
    }

    fun onArtifactShare(artifact: Artifact?) {}

    fun onArtifactDelete(artifact: Artifact?) {}

    fun onArtifactAction(actionType: String?, entryFrom: Int, artifact: Artifact?, fromSource: String?) {}

    /** A card shown at a position (the detail page's log). */
    fun onArtifactShow(actionType: String?, entryFrom: Int, artifact: Artifact?, fromSource: String?) =
        onArtifactAction(actionType, entryFrom, artifact, fromSource)

    fun onArtifactClick(artifact: Artifact?) {}

    fun openArtifactById(context: Context, artifactId: Long, type: String?, fromSource: String?) {}

    fun openArtifact(context: Context, artifact: Artifact, entryFrom: String, fromSource: String) {
        ArtifactNavigator.openArtifact(context, artifact, fromSource, entryFrom)
    }

    fun reportArtifact(context: Context?, id: Long, actionType: Int, fromSource: String?, entryResult: String?) {}

    fun isLoggedIn(context: Context?): Boolean = false

    fun likeArtifact(artifact: Artifact, isLike: Boolean) {}

    fun deleteArtifact(artifact: Artifact) {}

    /** The card's report (ArtifactPresenter: the report screen through DetailNavigator). */
    fun openMission(artifact: Artifact) {}

    /** The author's name or picture: the author's profile. */
    fun openTopic(context: Context, label: String?, from: String?) {}

    fun openArtifact(artifact: Artifact) {}

    fun updateItem(container: String, position: Int, artifact: Artifact, from: String?) {}

    fun openDetail(context: Context, artifactId: Long, channelId: Int, fromSource: String, fromPosition: String) {}

    fun shareArtifact(context: Context, artifact: Artifact, fromSource: String, fromPosition: String) {}

    fun shareById(context: Context, id: Long, listName: String?, fromPosition: String?) {}

    fun openProfile(context: Context, id: Long, fromSource: String?, fromPosition: String?) {}

    fun reportExposure(context: Context, artifact: Artifact, fromSource: String, fromPosition: String) {}

    fun showArtifact(artifact: Artifact?) {}

    fun showArtifactDetail(artifact: Artifact?) {}
}
