package quanodor

import defPackage.SettingsStore

/**
 * Cloud settings of the cutout materials (group "u_cut.prop", as FeedConfig reads "u_feed.prop").
 */
object CutConfig {
    /** How long the store's topic list is served from its cache file, in minutes (60 unless set). */
    val topicCacheMinutes: Int
        get() = SettingsStore.getIntByGroup("u_cut.prop", "t_c_m", 60)

    /** How many of a user's materials a page asks for (MaterialPageLoader; 20 unless set). */
    @JvmStatic
    fun getPageSize(): Int = SettingsStore.getIntByGroup("u_cut.prop", "u_p_s", 20)

    /** How many pictures of a material upload go at once (MaterialUploader; 3 unless set). */
    @JvmStatic
    fun getParallelCount(): Int = SettingsStore.getIntByGroup("u_cut.prop", "u_p_c", 3)
}
