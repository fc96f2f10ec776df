package quanodor

import android.content.Context

/** When the home page last reported the cache size (it reports at most once a day). */
object CacheStatsPrefs {
    private const val PREFS = "cache_stats"
    private const val KEY_TIME = "last_report_time"

    @JvmStatic
    fun getLastReportTime(context: Context): Long =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_TIME, 0L)

    @JvmStatic
    fun saveReportTime(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putLong(KEY_TIME, System.currentTimeMillis()).apply()
    }
}
