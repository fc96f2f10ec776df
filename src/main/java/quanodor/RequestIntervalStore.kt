/*
 * Keeps, per key, the time data was last saved, in a private SharedPreferences file, alongside the
 * data itself in CacheManager.
 */
package quanodor

import android.content.Context
import android.content.SharedPreferences

object RequestIntervalStore {

    fun recordTimestamp(context: Context, key: String) {
        getPreferences(context).edit().putLong(key, System.currentTimeMillis()).apply()
    }

    fun getTimestamp(context: Context, key: String?): Long {
        // Returns -1 when no timestamp has been recorded for the key.
        return getPreferences(context).getLong(key, -1L)
    }

    fun saveData(context: Context, key: String?, data: String) {
        if (key != null) {
            // A null key writes nothing. Otherwise the data goes to the cache first and the
            // timestamp is recorded after it.
            CacheManager.getInstance(context).put(key, data)
            recordTimestamp(context, key)
        }
    }

    private fun getPreferences(context: Context): SharedPreferences {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("store_rq_interval", 0)
        return sharedPreferences
    }
}
