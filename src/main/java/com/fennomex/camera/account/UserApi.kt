/*
 * Builds requests to the user center and rights endpoints on the configured base URL.
 * fetchUserCenter sends the supaNo through SupaNoBuilder and turns the reply into a UserInfo with
 * UserInfoParser, which may also cache the current user's info in AccountManager2.
 * getRightsInterests posts an empty body and returns the reply as a raw string. The single
 * instance is created lazily with double-checked locking.
 */
package com.fennomex.camera.account

import org.json.JSONException
import org.json.JSONObject
import quanodor.ApiCallback
import quanodor.ApiConfig
import quanodor.UploadException
import quanodor.UploadClient

class UserApi private constructor() {
    companion object {
        @Volatile
        private var sInstance: UserApi? = null

        fun getInstance(): UserApi {
            // The volatile read skips the lock once the instance is set; the second check inside
            // the lock stops two threads from each creating one.
            return sInstance ?: synchronized(this) {
                sInstance ?: UserApi().also { sInstance = it }
            }
        }
    }

    /**
     * 获取用户信息
     * @param userId 要获取用户信息的supaNo
     * @param callback 数据回调
     * @param fetchFollows 为 true 时，若为当前登录用户则缓存其信息
     */
    fun fetchUserCenter(userId: String, callback: ApiCallback.Callback2<UserInfo?>, fetchFollows: Boolean = false): Long {
        val host = ApiConfig.getBaseUrl()
        // A slash is added only when the base lacks one, so base "h" and base "h/" both give
        // "h/cut/v1/user/center".
        return ApiCallback.request(
                host + (if (host.endsWith("/")) "" else "/") + "cut/v1/user/center",
                SupaNoBuilder(userId),
                UserInfoParser(fetchFollows),
                callback
        )
    }

    @Throws(UploadException::class)
    fun getRightsInterests(): String {
        return UploadClient.postJson(getRightsInterestsUrl(), {

        }) { jsonNode ->
            jsonNode.toString()
        }
    }

    private fun getRightsInterestsUrl(): String {
        val host = ApiConfig.getBaseUrl()
        return host + (if (host.endsWith("/")) "" else "/") + "cut/v1/user/rights_interests"
    }

    private class SupaNoBuilder(private val supaNo: String) : ApiCallback.ParamsBuilder {
        override fun build(obj: JSONObject) {
            obj.put("supaNo", supaNo)
        }
    }

    private class UserInfoParser(private val fetchFollows: Boolean) : ApiCallback.ResponseParser {
        override fun parse(data: Any): UserInfo {
            if (data is JSONObject) {
                val userInfo = parseUserInfo(data)
                // Saves only when asked to and when the reply is the logged-in user's own profile,
                // so other profiles never replace the stored info.
                if (fetchFollows && AccountManager2.isLoggedIn() && AccountManager2.getSupaNo() == userInfo.userSupa) {
                    AccountManager2.saveUserInfo(userInfo.userSupa, userInfo.hasIdentify, data.toString())
                }
                return userInfo
            }
            throw JSONException("{$data} is not JSONObject type")
        }
    }
}
