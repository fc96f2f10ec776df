package quanodor

import defPackage.SettingsStore

/**
 * The gift pack's cloud settings (file "gift_pack.prop" in the config store): when the pack shows
 * (0 first start, 1 back to the home page) and its three day pictures.
 */
object V5PublicIDHelper {
    private const val GROUP = "gift_pack.prop"

    @JvmStatic
    fun getGiftPackMode(): Int = SettingsStore.getIntByGroup(GROUP, "mode", 1)

    @JvmStatic
    fun getGiftPackIMGDay1(): String = SettingsStore.getStringByGroup(GROUP, "img_day1", "")

    @JvmStatic
    fun getGiftPackIMGDay2(): String = SettingsStore.getStringByGroup(GROUP, "img_day2", "")

    @JvmStatic
    fun getGiftPackIMGDay3(): String = SettingsStore.getStringByGroup(GROUP, "img_day3", "")
}
