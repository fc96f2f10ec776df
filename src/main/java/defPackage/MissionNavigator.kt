/*
 * Top-level function that opens MomentTemplateActivity for a Mission with source and position
 * extras, adding FLAG_ACTIVITY_NEW_TASK for non-Activity contexts. The JvmName lets Java call it
 * as MissionNavigator.openMission.
 */
@file:JvmName("MissionNavigator")

package defPackage

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.square.bean.Mission

/**
 * 跳转到'任务'详情界面
 */
fun openMission(
    context: Context,
    mission: Mission,
    formSource: String?,
    fromPosition: String?
) {
    val params = Intent(context, MomentTemplateActivity::class.java)
    if (context !is Activity)
        params.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    params.putExtra("extra_mission", mission)
    params.putExtra("form_source", formSource)
    params.putExtra("from_position", fromPosition)
    context.startActivity(params)
}
