/*
 * Opens the community detail screen, passing an id extra and, when given, the full content object.
 */
package com.belsaren.quanodor.free.community.activity

import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.community.bean.CommunityContent

object CommunityDetailLauncher {

    @JvmStatic
    fun launch(context: Context, data: CommunityContent? = null, id: String? = null) {
        val intent = Intent(context, CommunityDetailActivity::class.java)
        // The id comes from the content's resourceId, falling back to the separate id argument
        // when the content or its resourceId is null.
        intent.putExtra("extra_id", data?.resourceId ?: id)
        intent.putExtra("extra_data", data)
        context.startActivity(intent)
    }
}
