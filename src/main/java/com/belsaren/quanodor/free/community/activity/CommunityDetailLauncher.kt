package com.belsaren.quanodor.free.community.activity

import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.community.bean.CommunityContent

object CommunityDetailLauncher {

    @JvmStatic
    fun launch(context: Context, data: CommunityContent? = null, id: String? = null) {
        // The post screen is named by class name, as the manifest declares it.
        val intent = Intent().setClassName(context, "com.belsaren.quanodor.free.community.activity.CommunityDetailActivity")
        // The resourceId of data wins over id. If both are null, the extra is null.
        intent.putExtra("extra_id", data?.resourceId ?: id)
        intent.putExtra("extra_data", data)
        context.startActivity(intent)
    }
}
