/*
 * Persists one integer, savedIndex, in the private story_share_pref preferences through a single
 * eagerly created instance. Reads default to 0. Writes use apply, so the new value is visible to
 * later reads in the same process at once while the disk write happens in the background.
 */
package quanodor

import android.content.Context
import android.content.SharedPreferences
import quanodor.AppContext as XalContext

internal class StorySharePrefs {

    private val prefs: SharedPreferences = XalContext.getContext().getSharedPreferences("story_share_pref", Context.MODE_PRIVATE)

    var savedIndex: Int
        get() = prefs.getInt("s_k_s_r_i_t", 0)
        set(value) {
            prefs.edit().putInt("s_k_s_r_i_t", value).apply()
        }

    companion object {
        /**
         * Created when the companion object initializes, which calls AppContext.getContext(). The
         * app context must therefore be available before first use.
         */
        private val INSTANCE = StorySharePrefs()
        fun getInstance(): StorySharePrefs {
            return INSTANCE
        }
    }
}
