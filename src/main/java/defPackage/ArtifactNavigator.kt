/*
 * Builds explicit intents for SquareMomentActivity that carry either a whole Artifact or only its
 * id, each with the same source and position strings. With @file:JvmName and @JvmStatic, Java
 * callers reach both as static methods.
 */
@file:JvmName("ArtifactNavigator")

package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.square.bean.Artifact

/**
 * Opens a post (artifact) on its page, SquareMomentActivity.
 */
object ArtifactNavigator {

/**
 * 跳转到'作品'详情界面
 */
@JvmStatic
fun openArtifact(
    context: Context,
    artifact: Artifact,
    formSource: String?,
    fromPosition: String?
) {
    val params = Intent(context, SquareMomentActivity::class.java)
    // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, because
    // there is no current task for the new screen to join.
    if (context !is Activity)
        params.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    params.putExtra("extra_artifact", artifact)
    params.putExtra("form_source", formSource)
    params.putExtra("from_position", fromPosition)
    context.startActivity(params)
}

/**
 * 根据id跳转到'作品'详情界面
 */
@JvmStatic
fun openArtifactById(
    context: Context,
    mId: Long,
    formSource: String?,
    fromPosition: String? = null
) {
    val params = Intent(context, SquareMomentActivity::class.java)
    if (context !is Activity)
        params.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Only the id travels here, so the receiving screen finds extra_m_id rather than
    // extra_artifact.
    params.putExtra("extra_m_id", mId)
    params.putExtra("form_source", formSource)
    params.putExtra("from_position", fromPosition)
    context.startActivity(params)
}
}
