/*
 * Reads community feature settings from SettingsStore's "square.prop" group, and each getter
 * supplies its own default when a key is absent. Limits are clamped to be non-negative, text
 * values fall back to string resources when the stored value is empty, and availability is a
 * stored integer compared with 1.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import com.fennomex.camera.lite.square.R
import defPackage.SettingsStore

/**
 * Manages community/square feature flags and configuration values.
 */
object SquareConfig {

    @Volatile private var cachedFlag: Boolean? = null

    @Synchronized
    fun clearCache() {
        cachedFlag = null
    }

    @JvmStatic
    fun isSquareEnabled(): Boolean {
        synchronized(SquareConfig::class.java) {}
        return false
    }

    @JvmStatic
    fun getDefaultLimit(): Int {
        return 5
    }

    @JvmStatic
    fun getBfLikeLimit(): Int {
        // Negative stored values are clamped, so a stored -5 gives 0, while an unset key gives 20.
        return Math.max(
            SettingsStore.getIntByGroup(
                "square.prop",
                "bf_l_c_o",
                20
            ),
            0
        )
    }

    @JvmStatic
    fun getCfLikeLimit(): Int {
        return Math.max(
            SettingsStore.getIntByGroup(
                "square.prop",
                "cf_l_c_o",
                20
            ),
            0
        )
    }

    @JvmStatic
    fun getShareLink(): String {
        return SettingsStore.getStringByGroup(
            "square.prop",
            "m_s_l",
            "https://play.google.com/store/apps/details?id=com.example.app&referrer=utm_source%3D868012"
        )
    }

    @JvmStatic
    fun getAppDescription(context: Context?): String? {
        // With a null context the store default becomes "", and an empty stored value makes the
        // method return null. With a context, an empty stored value is replaced by the resource
        // string.
        val default = context?.getString(R.string.app_description)
        val value = SettingsStore.getStringByGroup(
            "square.prop",
            "app_des",
            default ?: ""
        )
        return if (TextUtils.isEmpty(value)) {
            context?.getString(R.string.app_description)
        } else value
    }

    @JvmStatic
    fun getActivityDescription(context: Context?): String? {
        // Uses the same fallback as getAppDescription, with the square_text resource.
        val default = context?.getString(R.string.square_text)
        val value = SettingsStore.getStringByGroup(
            "square.prop",
            "activity_des",
            default ?: ""
        )
        return if (TextUtils.isEmpty(value)) {
            context?.getString(R.string.square_text)
        } else value
    }

    fun isSquareAvailable(): Boolean {
        // The default of 1 means an unset key counts as available, and any other stored number,
        // including 0, makes this false.
        return 1 == SettingsStore.getIntByGroup(
            "square.prop",
            "c_s_a_t",
            1
        )
    }
}
