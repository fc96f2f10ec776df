package quanodor

import android.content.Context
import com.belsaren.quanodor.free.community.CommunityManager

/** The community's stored choices (file "community_share_pref", as CommunityApi's): the videos' mute, the search history. */
class CommunitySharePref private constructor() {
    private val prefs = CommunityManager.getContext().getSharedPreferences("community_share_pref", Context.MODE_PRIVATE)

    fun isVoiceSilence(): Boolean = prefs.getBoolean("voice_silence", false)

    fun setVoiceSilence(silence: Boolean) {
        prefs.edit().putBoolean("voice_silence", silence).apply()
    }

    /** The search keywords, newest first, as a JSON array (SearchHistory), or null. */
    fun getKeywordsJson(): String? = prefs.getString("search_keywords", null)

    fun setKeywordsJson(json: String) {
        prefs.edit().putString("search_keywords", json).apply()
    }

    companion object {
        private val shared by lazy { CommunitySharePref() }

        @JvmStatic
        fun getInstance(): CommunitySharePref = shared
    }
}
