/*
 * Opens the community publish screen with the publish data and an optional download task as intent
 * extras.
 */
package com.belsaren.quanodor.free.community.activity

import android.content.Context
import android.content.Intent
import com.belsaren.quanodor.free.community.bean.PublishBean
import com.belsaren.quanodor.free.model.DownloadTask

object CommunityPublishLauncher {

    @JvmStatic
    fun launch(context: Context, publishData: PublishBean, downloadTask: DownloadTask? = null) {
        val intent = Intent(context, CommunityPublishActivity::class.java)
        intent.putExtra("extra_data", publishData)
        // The download task goes under the "form_source" key, and it is null when the caller
        // passes none.
        intent.putExtra("form_source", downloadTask)
        context.startActivity(intent)
    }
}
