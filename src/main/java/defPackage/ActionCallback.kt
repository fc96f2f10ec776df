/*
 * Callback contract taking a Context plus an action string and its source.
 */
package defPackage

import android.content.Context

interface ActionCallback {
    fun handle(context: Context, action: String, source: String)
}
