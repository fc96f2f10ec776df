package com.fennomex.camera.lite.utils

import android.content.Context
import bolts.Task

/**
 * The home page's deferred context work (message 1001): off the main thread it works out the
 * app's folders again.
 */
class AppContextTask(private val context: Context) {
    fun execute(): Task<Unit> = Task.callInBackground {
        AppPaths.refresh(context)
    }
}
