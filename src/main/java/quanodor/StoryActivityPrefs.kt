/*
 * Reads one story activity's settings from the SettingsStore group story_activities.prop, one key
 * per value. String getters turn a null from the store into an empty string. Numeric getters clamp
 * negatives to 0, so a missing start or end time, whose default is -1, reads as 0.
 */
package quanodor

import defPackage.SettingsStore

internal object StoryActivityPrefs {
    private const val STORY_ACTIVITIES_PROP = "story_activities.prop"

    /**
     * Enabled only for the exact value 1. A missing key defaults to 0, which means off.
     */
    fun isStoryActivityEnabled(): Boolean {
        return SettingsStore.getIntByGroup(STORY_ACTIVITIES_PROP, "s_a_e", 0) == 1
    }

    fun getActivityClickItemId(): String {
        return SettingsStore.getStringByGroup(STORY_ACTIVITIES_PROP, "s_a_c_i", "") ?: ""
    }

    fun getActivityTitle(): String {
        return SettingsStore.getStringByGroup(STORY_ACTIVITIES_PROP, "s_a_t", "") ?: ""
    }

    fun getActivityRedirect(): String {
        return SettingsStore.getStringByGroup(STORY_ACTIVITIES_PROP, "s_a_r", "") ?: ""
    }

    fun getActivityJumpButtonText(): String {
        return SettingsStore.getStringByGroup(STORY_ACTIVITIES_PROP, "s_a_j_b", "") ?: ""
    }

    fun getActivityStartTime(): Long {
        return SettingsStore.getLongByGroup(STORY_ACTIVITIES_PROP, "s_a_s_t", -1L).coerceAtLeast(0L)
    }

    fun getActivityEndTime(): Long {
        return SettingsStore.getLongByGroup(STORY_ACTIVITIES_PROP, "s_a_e_t", -1L).coerceAtLeast(0L)
    }

    /**
     * Clamped in the same way, so a stored -3 reads as 0.
     */
    fun getActivityDisplayPriority(): Int {
        return SettingsStore.getIntByGroup(STORY_ACTIVITIES_PROP, "s_a_d_p", 0).coerceAtLeast(0)
    }

    fun getActivityDisplayLimit(): Int {
        return SettingsStore.getIntByGroup(STORY_ACTIVITIES_PROP, "s_a_d_l", 0).coerceAtLeast(0)
    }
}
