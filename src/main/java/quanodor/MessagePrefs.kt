/*
 * Reads and writes the message-notification switches as booleans in the "pref_message" store
 * through SpHelper. It takes the application context from AppHelper, so callers need no Context.
 * Each switch has a getter and a setter that share one key, and every getter defaults to true when
 * its key was never written. resetRemindSettings writes false under a separate key that no getter
 * here reads.
 */
package quanodor

import com.fennomex.camera.lite.AppHelper

/** The message center's switches (MessageCenterSettingActivity, the *SwitchListener objects). */
object MessagePrefs {

/**
 * Only the r_p_m_s flag is cleared; the five per-type switches below keep their values.
 */
fun resetRemindSettings() {
    SpHelper.putBoolean("pref_message", AppHelper.getAppContext(), "r_p_m_s", false)
}

fun isLikeNotifyEnabled(): Boolean {
    val context = AppHelper.getAppContext()
    // The true default means a fresh install has like notifications on until the user turns them
    // off.
    return SpHelper.getBoolean("pref_message", context, "l_s_s", true)
}

/**
 * Setter and getter must use the same key string, or the switch would be split across two keys
 * with no error.
 */
fun setLikeNotifyEnabled(enabled: Boolean) {
    val context = AppHelper.getAppContext()
    SpHelper.putBoolean("pref_message", context, "l_s_s", enabled)
}

fun isFollowNotifyEnabled(): Boolean {
    val context = AppHelper.getAppContext()
    return SpHelper.getBoolean("pref_message", context, "f_s_s", true)
}

fun setFollowNotifyEnabled(enabled: Boolean) {
    val context = AppHelper.getAppContext()
    SpHelper.putBoolean("pref_message", context, "f_s_s", enabled)
}

fun isReplyNotifyEnabled(): Boolean {
    val context = AppHelper.getAppContext()
    return SpHelper.getBoolean("pref_message", context, "r_p_s_s", true)
}

fun setReplyNotifyEnabled(enabled: Boolean) {
    val context = AppHelper.getAppContext()
    SpHelper.putBoolean("pref_message", context, "r_p_s_s", enabled)
}

fun isWelcomeNotifyEnabled(): Boolean {
    val context = AppHelper.getAppContext()
    return SpHelper.getBoolean("pref_message", context, "w_c_s_s", true)
}

fun setWelcomeNotifyEnabled(enabled: Boolean) {
    val context = AppHelper.getAppContext()
    SpHelper.putBoolean("pref_message", context, "w_c_s_s", enabled)
}

/**
 * f_p_s_s is a different key from f_s_s, so this switch and the follow switch are stored
 * independently.
 */
fun isFollowPostNotifyEnabled(): Boolean {
    val context = AppHelper.getAppContext()
    return SpHelper.getBoolean("pref_message", context, "f_p_s_s", true)
}

fun setFollowPostNotifyEnabled(enabled: Boolean) {
    val context = AppHelper.getAppContext()
    SpHelper.putBoolean("pref_message", context, "f_p_s_s", enabled)
}
}
