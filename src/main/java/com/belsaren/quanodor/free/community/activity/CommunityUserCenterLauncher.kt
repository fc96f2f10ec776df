package com.belsaren.quanodor.free.community.activity

import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo

object CommunityUserCenterLauncher {

    @JvmStatic
    fun launch(context: Context, user: CommunityUserInfo) {
        // The user page is named by class name until it is in the build.
        val intent = Intent().setClassName(context, "com.belsaren.quanodor.free.community.activity.CommunityUserCenterActivity")
        intent.putExtra("extra_data", user)
        context.startActivity(intent)
    }
}
