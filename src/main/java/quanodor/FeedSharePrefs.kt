/*
 * Keeps upload-flow flags in the private "feed_share_pref" preferences file, reached through the
 * one instance the companion creates when it is initialized.
 */
package quanodor

import android.content.Context
import android.content.SharedPreferences
import quanodor.AppContext as XalContext

class FeedSharePrefs {
    private val prefs: SharedPreferences = XalContext.getContext().getSharedPreferences("feed_share_pref", Context.MODE_PRIVATE)

    var isUploadAgreed: Boolean
        get() = prefs.getBoolean("s_k_u_l_a_g", false)
        set(value) = prefs.edit().putBoolean("s_k_u_l_a_g", value).apply()

    /**
     * Reads, increments and writes under a lock on the class, so concurrent callers in this
     * process get distinct ids. From an empty store, successive calls return 1, then 3, then 5.
     */
    fun nextSequenceId(): Long {
        return synchronized(FeedSharePrefs::class.java) {
            val count = prefs.getLong("s_k_m_s_c", 0) + 1
            // The stored value is one past the returned id.
            prefs.edit().putLong("s_k_m_s_c", count + 1).apply()
            count
        }
    }

    var lastTakeTime: Long
        get() = prefs.getLong("s_k_t_l_c_t", 0)
        set(value) = prefs.edit().putLong("s_k_t_l_c_t", value).apply()

    companion object PrefsFactory {
        private val INSTANCE = FeedSharePrefs()

        fun getInstance(): FeedSharePrefs {
            return INSTANCE
        }
    }
}
