package quanodor

import defPackage.SettingsStore

private var cachedPrimaryFlag: Boolean? = null
private var cachedSecondaryFlag: Boolean? = null

fun clearCache() {
    cachedPrimaryFlag = null
    cachedSecondaryFlag = null
}

fun isPrimaryFlagEnabled(): Boolean {
    return false
}

fun isSecondaryFlagEnabled(): Boolean {
    return false
}

/**
 * Read from "community.prop", with defaults of 20 for page size and 1 for the cache hours when the
 * key is absent.
 */
fun getUserInfoCachePageSize(): Int {
    return SettingsStore.getIntByGroup("community.prop", "u_i_c_p_s", 20)
}

fun getUserInfoCacheHours(): Int {
    return SettingsStore.getIntByGroup("community.prop", "u_i_c_c_v_t", 1)
}

/** Whether posts show and take comments; "community.prop" key "c_e", on unless set to 0. */
fun isCommentEnabled(): Boolean {
    return SettingsStore.getIntByGroup("community.prop", "c_e", 1) == 1
}

/** The detail page's layout B (a floating comment bar and the header's comment count). */
fun isEnabledB(): Boolean = isSecondaryFlagEnabled()
