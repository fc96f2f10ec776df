/*
 * Opens the community user center screen for the given user, passed as the single intent extra.
 */
package com.belsaren.quanodor.free.community.activity

import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

object CommunityUserCenterLauncher {

    @JvmStatic
    fun launch(context: Context, user: CommunityUserInfo) {
        val intent = Intent(context, CommunityUserCenterActivity::class.java)
        intent.putExtra("extra_data", user)
        context.startActivity(intent)
    }
}
