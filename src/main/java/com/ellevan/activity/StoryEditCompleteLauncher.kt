/*
 * Starts StoryEditCompleteActivity with the scene id, scale and source as extras under "extra_id",
 * "extra_arg1" and "form_source". @JvmStatic lets Java call launch directly on the class.
 */
package com.ellevan.activity

import android.content.Context
import android.content.Intent

class StoryEditCompleteLauncher {

    companion object {
        @JvmStatic
        fun launch(context: Context, sceneId: Long, fromScale: Float,formSource: String?) {
            val intent = Intent(context, StoryEditCompleteActivity::class.java).apply {
                putExtra("extra_id", sceneId)
                putExtra("extra_arg1", fromScale)
                putExtra("form_source",formSource)
            }
            context.startActivity(intent)
        }
    }
}
