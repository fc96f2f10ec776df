/*
 * Starts CollageActivity from any Context and passes a source string, which may be null, under the
 * "form_source" extra.
 */
package com.fennomex.camera.lite.puzzle

import android.content.Context
import android.content.Intent
import defPackage.CollageActivity

object ContextLauncher {
    fun launch(context: Context, fromSource: String?) {
        val intent = Intent(context, CollageActivity::class.java)
        intent.putExtra("form_source", fromSource)
        context.startActivity(intent)
    }
}
