/*
 * Callbacks to show, page in, remove and update the like state of artifacts.
 */
package quanodor

import com.belsaren.quanodor.free.square.bean.Artifact

interface ArtifactFeedView {
    fun showArtifacts(artifacts: List<Artifact>)

    fun loadArtifacts(askId: Long, skip: Int): List<Artifact>?

    fun removeArtifact(askId: Long)

    fun updateLikeState(askId: Long, isLiked: Boolean, likeCount: Long)

    fun onLoadComplete()
}
