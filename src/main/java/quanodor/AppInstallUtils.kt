package quanodor

import android.content.Context
import android.content.pm.PackageManager

object AppInstallUtils {
    /** Whether the package manager knows the package; false without a context. */
    @JvmStatic
    fun isInstalled(context: Context?, packageName: String): Boolean {
        if (context == null) return false
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
