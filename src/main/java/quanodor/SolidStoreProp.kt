package quanodor

import android.content.Context

/**
 * The store's server addresses (under ApiConfig's base URL), the prefix of its cache keys, and the
 * A/B test tag that store reports carry (kept in the "store_prop" preferences, empty until set).
 */
class SolidStoreProp private constructor(private val context: Context) {

    val requestUrl: String
        get() = ApiConfig.getBaseUrl() + "store/v3/classify/list"

    fun getStoreTopicUrl(): String = ApiConfig.getBaseUrl() + "store/v3/classify/page"

    fun getStoreTopicMoreUrl(): String = ApiConfig.getBaseUrl() + "store/v3/classify/material"

    fun getKeyPrefix(): String = getStoreTopicUrl()

    fun getAbTestTag(): String =
        context.getSharedPreferences("store_prop", Context.MODE_PRIVATE).getString("ab_test_tag", "") ?: ""

    companion object {
        @Volatile
        private var instance: SolidStoreProp? = null

        @JvmStatic
        fun getInstance(context: Context): SolidStoreProp =
            instance ?: synchronized(this) {
                instance ?: SolidStoreProp(context.applicationContext).also { instance = it }
            }
    }
}
