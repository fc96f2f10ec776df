/*
 * Keeps the logged-in user's account number and certification flag in memory, backed by a JSON
 * string in shared preferences. getSupaNo and getUserInfo check login first, then fill or reset
 * this cache. saveUserInfo writes the stored JSON and the cache together. clearUserInfo removes
 * both and also clears the stored rights. The three methods that touch stored info are
 * synchronized on the object; getSupaNo is not.
 */
package com.fennomex.camera.account

import com.fennomex.camera.lite.AppHelper
import org.json.JSONObject
import quanodor.AccountUtils
import quanodor.SpHelper

object AccountManager2 {
    private var cachedSupaNo: String? = null
    private var cachedHasIdentify: Boolean = false


    fun isLoggedIn(): Boolean {
        return checkLoggedIn()
    }

    fun checkLoggedIn(): Boolean {
        return AccountUtils.isLogin(AppHelper.getAppContext())
    }

    fun getSupaNo(): String? {
        if(isLoggedIn()) {
            // The account is read only while the cache is null or blank, so a found value is
            // reused until logout resets it.
            if (cachedSupaNo.isNullOrBlank()) {
                val accountInfo = AccountUtils.getAccount(AppHelper.getAppContext())
                cachedSupaNo = accountInfo.supaNo
            }
        } else {
            cachedSupaNo = null
        }

        return cachedSupaNo
    }

    @Synchronized
    fun getUserInfo(): UserInfo? {
        if (!isLoggedIn()) {
            return null
        }
        val ins = SpHelper.getString("u_i_f_n", AppHelper.getAppContext(),"u_i_s_k", "").orEmpty()
        if (ins.isEmpty()) {
            return null
        }
        try {
            val jsonObj = JSONObject(ins)
            val userInfo = parseUserInfo(jsonObj)
            // Stored info is written only for the logged-in user, so it is marked as self.
            userInfo.isSelf = true
            cachedSupaNo = userInfo.userSupa
            cachedHasIdentify = userInfo.hasIdentify
            return userInfo
        } catch (_: Exception) {
        }
        // Reached when the stored JSON cannot be parsed; the bad string stays in preferences.
        return null
    }

    @Synchronized
    fun saveUserInfo(supaNo: String, hasIdentify: Boolean, userInfoJson: String) {
        SpHelper.putString("u_i_f_n", AppHelper.getAppContext(),"u_i_s_k", userInfoJson)
        cachedSupaNo = supaNo
        cachedHasIdentify = hasIdentify
    }

    @Synchronized
    fun clearUserInfo() {
        SpHelper.remove("u_i_f_n", AppHelper.getAppContext(),"u_i_s_k")
        cachedSupaNo = null
        cachedHasIdentify = false
        clearRights()
    }

}
