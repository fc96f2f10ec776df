/*
 * Stores the time of the last successful banner request, in milliseconds, for each cache key in a
 * private SharedPreferences file under the key plus "_r_t". A key that was never saved reads as 0,
 * so PromotionManager.refreshIfNeeded treats it as stale.
 */
package com.camera.lite.business.promotion

import android.content.Context
import quanodor.AppContext

class PromotionCache {

    companion object {
        private const val SHARED_PREFS_NAME = "promotion_share_pref"

        fun getRequestTime(key: String): Long {
            // 上次更新时间：记录列表数据上次刷新时间
            val time = AppContext.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getLong(key + "_r_t", 0)
            return time
        }

        fun saveRequestTime(key: String, time: Long = System.currentTimeMillis()) {
            AppContext.getContext().getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putLong(key + "_r_t", time).apply()
        }
    }
}
