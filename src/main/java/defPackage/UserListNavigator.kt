/*
 * Opens UserContainerActivity in one of three modes chosen by the dataType extra: 1 for followers,
 * 2 for followings, 3 for an account's artifacts.
 */
@file:JvmName("UserListNavigator")

package defPackage

import android.content.Context
import android.content.Intent
import com.fennomex.camera.account.UserInfo

object UserListNavigator {

fun openFollowers(context: Context, user: UserInfo?) {
    val intent = Intent(context, UserContainerActivity::class.java)
    intent.putExtra("dataType", 1)
    // With a null user each extra gets its fallback, so followers and followings arrive as -1.
    intent.putExtra("userId", user?.userSupa ?: "")
    intent.putExtra("followers", user?.followers ?: -1)
    intent.putExtra("followings", user?.following ?: -1)
    context.startActivity(intent)
}

fun openFollowings(context: Context, user: UserInfo?) {
    val intent = Intent(context, UserContainerActivity::class.java)
    intent.putExtra("dataType", 2)
    intent.putExtra("userId", user?.userSupa ?: "")
    intent.putExtra("followers", user?.followers ?: -1)
    intent.putExtra("followings", user?.following ?: -1)
    context.startActivity(intent)
}

fun openAccountArtifacts(context: Context, aId: Long, curArtifactId: Long, fromUserId: String) {
    val intent = Intent(context, UserContainerActivity::class.java)
    intent.putExtra("dataType", 3)
    // This mode sends fromUserId as userId, aId as artifactId and curArtifactId under materialId,
    // and no counts.
    intent.putExtra("userId", fromUserId)
    intent.putExtra("artifactId", aId)
    intent.putExtra("materialId", curArtifactId)
    context.startActivity(intent)
}
}
