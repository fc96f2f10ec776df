/*
 * Opens RankActivity on the channel given by tabType, with the source string. Unlike the other
 * navigators, it adds no FLAG_ACTIVITY_NEW_TASK for non-Activity contexts.
 */
@file:JvmName("TabNavigator")

package defPackage

import android.content.Context
import android.content.Intent

object TabNavigator {

/**
 * 跳转到'排行榜'的不同频道
 */
fun openTab(
    context: Context,
    tabType: Int,
    formSource: String?
) {
    val params = Intent(context, RankActivity::class.java)
    params.putExtra("tabType", tabType)
    params.putExtra("form_source", formSource)
    context.startActivity(params)
}
}
