/*
 * Decides whether the user has the premium right. It first checks the ad-free state, then a cached
 * flag loaded from a stored JSON array of interests. An entry grants the right only when its
 * interestCode is the string "1". hasRight also accepts a 24-hour reward window; checkRight does
 * not. syncRights refreshes the stored array in the background, and clearRights resets it.
 */
@file:JvmName("UserRightsManager")

package com.fennomex.camera.account

import com.fennomex.camera.lite.AppHelper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import quanodor.AdFreeChecker
import quanodor.SpHelper
import quanodor.SubscribePrefs

private val mainScope by lazy { MainScope() }
private var cachedRight: Boolean? = null

fun hasRight(): Boolean {
    if (AdFreeChecker.isAdFree()) {
        return true
    }
    if (cachedRight == null) {
        // The flag is set to false before reading, so an empty store or no matching entry settles
        // on false and later calls skip the read.
        cachedRight = false
        var data = SpHelper.getString("sp_user_right", AppHelper.getAppContext(),"key_user_right", "") ?: ""
        if (!data.isBlank()) {
            val arrayJson = JSONArray(data)
            for (i in 0 until arrayJson.length()) {
                val itemJson = arrayJson.getJSONObject(i)
                if (itemJson.optString("interestCode") == "1") {
                    cachedRight = true
                }
            }
        }
    }
    if(isRewarded()) return true
    return cachedRight ?: false
}

/**
 * A watched reward gives the right for 24 hours from its date, as the reward page counts it.
 */
private fun isRewarded(): Boolean {
    val date = SubscribePrefs.getSubscribeRewardDate(AppHelper.getAppContext())
    val now = System.currentTimeMillis()
    // For example, a reward at 10:00 counts until just before 10:00 the next day, while a future
    // date is rejected.
    return date <= now && now - date < 24 * 60 * 60 * 1000L
}

fun checkRight(): Boolean {
    if (AdFreeChecker.isAdFree()) {
        return true
    }
    if (cachedRight == null) {
        cachedRight = false
        var data = SpHelper.getString("sp_user_right", AppHelper.getAppContext(),"key_user_right", "") ?: ""
        if (!data.isBlank()) {
            val arrayJson = JSONArray(data)
            for (i in 0 until arrayJson.length()) {
                val itemJson = arrayJson.getJSONObject(i)
                if (itemJson.optString("interestCode") == "1") {
                    cachedRight = true
                }
            }
        }
    }

    return cachedRight ?: false
}

fun setCachedRight(value: Boolean?) {
    cachedRight = value
}

fun syncRights() {
    if (!AccountManager2.isLoggedIn()) {
        return
    }
    val cloudRemoveWatermark = AccountModule.get()
    if (!cloudRemoveWatermark.isEnabled()) {
        return
    }

    mainScope.launch(Dispatchers.IO) {
        // The new list is saved before it is scanned. Scanning only ever sets the flag to true, so
        // a list without code "1" leaves the in-memory flag unchanged. A failed fetch stores
        // nothing, while a parse failure comes after the new string is already saved.
        try {
            val interests = UserApi.getInstance().getRightsInterests()
            SpHelper.putString("sp_user_right", AppHelper.getAppContext(),"key_user_right", interests)
           if (!interests.isBlank()) {
               val arrayJson = JSONArray(interests)
               for (i in 0 until arrayJson.length()) {
                   val itemJson = arrayJson.getJSONObject(i)
                   if (itemJson.optString("interestCode") == "1") {
                       setCachedRight(true)
                   }
               }
           }
        } catch (e: Exception) {
            // ignore
        }
    }

}

fun clearRights() {
    SpHelper.remove("sp_user_right", AppHelper.getAppContext(),"key_user_right")
    cachedRight = false
}
