/*
 * Handles taps on the empty-video layout by logging when the fragment's debug flag is on and then
 * checking ClickUtils.canClick().
 */
package com.belsaren.quanodor.gallery.ui

import android.util.Log
import android.view.View
import com.fennomex.camera.lite.utils.ClickUtils

internal object NoVideoClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
        if (AlbumVideoFragment.isDebugLogEnabled()) Log.d(
            "AlbumVideoFragment",
            "no_video_layout->initViewListener() called "
        )
        if (!ClickUtils.canClick()) {
            return
        }
    }
}
