package quanodor

import android.content.Context
import com.belsaren.quanodor.free.square.bean.Artifact

/**
 * What a feed's post (artifact) card asks of its page: the taps on the card and the screens it
 * opens. The save-complete page's SaveResultPresenter implements it for its post cards.
 */
interface ArtifactContract {
    fun onArtifactLike(artifact: Artifact?, isLiked: Boolean)

    fun onArtifactShare(artifact: Artifact?)

    fun onArtifactDelete(artifact: Artifact?)

    fun onArtifactAction(actionType: String?, entryFrom: Int, artifact: Artifact?, fromSource: String?)

    fun onArtifactClick(artifact: Artifact?)

    fun openArtifactById(context: Context, artifactId: Long, type: String?, fromSource: String?)

    fun openArtifact(context: Context, artifact: Artifact, entryFrom: String, fromSource: String)

    fun reportArtifact(context: Context?, id: Long, actionType: Int, fromSource: String?, entryResult: String?)

    fun isLoggedIn(context: Context?): Boolean
}
