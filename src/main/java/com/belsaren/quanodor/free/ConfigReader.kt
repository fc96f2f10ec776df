package com.belsaren.quanodor.free

import defPackage.SettingsStore

/** The app's text settings by key (the start's AppHelper callback resolves texts with it); null when unset. */
object ConfigReader {
    @JvmStatic
    fun getConfigValue(key: String): String? = SettingsStore.getString(key, "").ifEmpty { null }
}
