/*
 * Starts VideoTrimActivity for a result with the video path and an optional TrimOperation. A
 * successful trim comes back as result code 3004 with a file Uri.
 */
package com.belsaren.quanodor.free.community.activity

import android.app.Activity
import android.content.Intent

object VideoTrimLauncher {

    @JvmStatic
    fun launch(act: Activity, videoPath: String, requestCode: Int, operation: TrimOperation?) {
        val intent = Intent(act, VideoTrimActivity::class.java)
        intent.putExtra("extra_data", videoPath)
        // The key must match the one VideoTrimActivity reads with getParcelableExtra.
        intent.putExtra("extra_operation", operation)
        act.startActivityForResult(intent, requestCode)
    }
}
