/*
 * Opens ReportActivity with aId and mId as extras, passing custom animation options built with -1
 * for both the enter and exit resources.
 */
@file:JvmName("DetailNavigator")

package defPackage

import android.app.Activity
import android.content.Intent
import androidx.core.app.ActivityOptionsCompat

object DetailNavigator {

fun openDetail(activity: Activity, aId: Long, mId: Long) {
    val intent = Intent(activity, ReportActivity::class.java)
    intent.putExtra("extra_a_id", aId)
    intent.putExtra("extra_m_id", mId)
    activity.startActivity(
        intent,
        ActivityOptionsCompat.makeCustomAnimation(activity, -1, -1).toBundle()
    )
}
}
