/*
 * Starts MessageCenterSettingActivity from the given context with a bare explicit intent that
 * carries no extras.
 */
@file:JvmName("ActivityLauncher")

package defPackage

import android.content.Context
import android.content.Intent

object ActivityLauncher {

fun start(context: Context) {
    val intent = Intent(context, MessageCenterSettingActivity::class.java)
    context.startActivity(intent)
}
}
