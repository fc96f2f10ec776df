package quanodor

import defPackage.SettingsStore

/**
 * Cloud settings of the cutout materials (group "u_cut.prop", as FeedConfig reads "u_feed.prop").
 */
object CutConfig {
    /** How long the store's topic list is served from its cache file, in minutes (60 unless set). */
    val topicCacheMinutes: Int
        get() = SettingsStore.getIntByGroup("u_cut.prop", "t_c_m", 60)
}
