/*
 * Builds the store's request addresses by appending fixed paths to ApiConfig's base URL, re-read
 * on every call so a changed base URL takes effect at once; getInstance shares one instance across
 * the process.
 */
package quanodor

import android.content.Context

/**
 * The store's server addresses (under ApiConfig's base URL) and the prefix of its cache keys.
 */
class SolidStoreProp private constructor(context: Context) {

    val requestUrl: String
        get() = ApiConfig.getBaseUrl() + "store/v3/classify/list"

    fun getStoreTopicUrl(): String = ApiConfig.getBaseUrl() + "store/v3/classify/page"

    fun getStoreTopicMoreUrl(): String = ApiConfig.getBaseUrl() + "store/v3/classify/material"

    fun getKeyPrefix(): String = getStoreTopicUrl()

    companion object {
        @Volatile
        private var instance: SolidStoreProp? = null

        @JvmStatic
        fun getInstance(context: Context): SolidStoreProp =
            instance ?: synchronized(this) {
                // The second null check inside the lock keeps two racing callers from each
                // building an instance.
                instance ?: SolidStoreProp(context.applicationContext).also { instance = it }
            }
    }
}
