/*
 * Wraps the camera library's permission checker behind a shared instance. Callers can replace that
 * instance with setInstance or create it lazily with getOrCreateInstance. getInstance alone never
 * creates one and may return null.
 */
package quanodor

import android.app.Activity
import android.content.Context

class PermissionChecker {
    private val permissionHelper = com.fennomex.camera.lite.permission.PermissionChecker()

    companion object {
        private var instance: PermissionChecker? = null

        fun getInstance(): PermissionChecker? {
            return instance
        }

        fun setInstance(checker: PermissionChecker?) {
            instance = checker
        }

        fun getOrCreateInstance(): PermissionChecker {
            if (getInstance() == null) {
                synchronized(this) {
                    if (getInstance() == null) {
                        setInstance(PermissionChecker())
                    }
                }
            }
            return getInstance()!!
        }
    }

    fun requestPermission(context: Context, fromSource: String): Boolean {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        return permissionHelper.requestPermission(context as Activity, fromSource, false)
    }

    fun hasPermission(context: Context): Boolean {
        return permissionHelper.hasPermission(context)
    }
}
