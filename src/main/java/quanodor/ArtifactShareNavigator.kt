/*
 * Declares two ways to share an artifact: by id with a list name, or by the artifact with its
 * source and position.
 */
package quanodor

import android.content.Context
import com.belsaren.quanodor.free.square.bean.Artifact

interface ArtifactShareNavigator: TagMarker {
    fun shareById(context: Context, id: Long, listName: String?, fromPosition: String?)
    fun shareArtifact(context: Context, artifact: Artifact, fromSource: String, fromPosition: String)
}
