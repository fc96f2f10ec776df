package quanodor

import defPackage.SettingsStore

/** Whether saved pictures carry no watermark logo at all (a remote switch, off unless set to 1). */
class WatermarkSettings private constructor() {
    fun shouldHideWatermark(): Boolean = SettingsStore.getInt("hide_watermark", 0) == 1

    companion object {
        val instance = WatermarkSettings()
    }
}
