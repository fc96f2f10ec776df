/*
 * Starts CollageActivity from an Activity and passes the caller's source string under the
 * "form_source" extra.
 */
package com.fennomex.camera.lite.puzzle

import android.app.Activity
import android.content.Intent
import defPackage.CollageActivity

fun launch(context: Activity, fromSource: String) {
    val intent = Intent(context, CollageActivity::class.java)
    intent.putExtra("form_source", fromSource)
    context.startActivity(intent)
}
