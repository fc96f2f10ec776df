/*
 * Decides whether the screen has a notch by asking one system hook per device manufacturer. Each
 * check first compares Build.MANUFACTURER case-insensitively with its own name and returns false
 * on any other device. It then queries a system feature, a system property or a class loaded by
 * reflection. hasNotch runs the checks in order and stops at the first true, and any reflection
 * failure is swallowed and counts as no notch.
 */
package quanodor

import android.content.Context
import android.os.Build

object RomNotchDetector {

    @JvmStatic
    fun isOppoNotch(context: Context): Boolean {

        if (!"oppo".equals(Build.MANUFACTURER, ignoreCase = true)) {
            return false
        }
        return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    @JvmStatic
    fun isVivoNotch(context: Context): Boolean {
        if (!"vivo".equals(Build.MANUFACTURER, ignoreCase = true)) {
            return false
        }
        var ret = false
        try {
            // The class is looked up through the app's class loader, so on a device without it
            // loadClass throws and ret stays false.
            val ftFeature = context.classLoader.loadClass("android.util.FtFeature")
            val get = ftFeature.getMethod("isFeatureSupport", Int::class.java)
            ret = get.invoke(ftFeature, 0x20) as Boolean
        } catch (e: Exception) {
        }

        return ret
    }

    private fun isXiaomiNotch(): Boolean {
        if (!"xiaomi".equals(Build.MANUFACTURER, ignoreCase = true)) {
            return false
        }
        var ret = false
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            // Only a property value of exactly 1 means a notch; a missing property yields the
            // default 0, so false.
            ret = (get.invoke(systemProperties, "ro.miui.notch", 0) as Int == 1)
        } catch (e: Exception) {
        }

        return ret
    }

    private fun isHuaweiNotch(context: Context): Boolean {
        if (!"huawei".equals(Build.MANUFACTURER, ignoreCase = true)) {
            return false
        }
        var ret = false
        try {
            val cl: ClassLoader = context.classLoader
            val hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = hwNotchSizeUtil.getMethod("hasNotchInScreen")
            ret = get.invoke(hwNotchSizeUtil) as Boolean
        } catch (e: Exception) {
        }

        return ret
    }


    @JvmStatic
    fun hasNotch(context: Context): Boolean {

        // Below KITKAT no check runs; otherwise the || chain short-circuits, so a later check runs
        // only when every earlier one returned false.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            false
        } else isOppoNotch(context)
                || isVivoNotch(context)
                || isHuaweiNotch(context)
                || isXiaomiNotch()
    }
}
