/*
 * Reads the subscription page settings from the subscribe_2.prop group of SettingsStore. Where a
 * getter checks its value, a value out of range or blank is replaced by a default.
 */
package quanodor

import defPackage.SettingsStore

object SubscribeConfig {
    
    fun getPriceStyle(): Int {
        val style = SettingsStore.getIntByGroup(
            "subscribe_2.prop", 
            "subs.ui.price.style", 
            0
        )
        // A style outside 0 to 2, for example 5, becomes 0.
        return if (style in 0..2) style else 0
    }
    
    /**
     * Returns -1 when the setting is unset and does no range check.
     * SubscribeSkuHelper.getDefaultSelection clamps the value.
     */
    fun getSelectPosition(): Int {
        return SettingsStore.getIntByGroup(
            "subscribe_2.prop", 
            "subs.ui.price.select", 
            -1
        )
    }
    
    fun getSubsConfig(): String {
        val config = SettingsStore.getStringByGroup(
            "subscribe_2.prop", 
            "subs", 
            "subs_monthly,subs_yearly"
        ) ?: "subs_monthly,subs_yearly"
        // A null or all-blank value such as "  " falls back to the monthly and yearly pair. Any
        // other string is returned untrimmed.
        return if ("" == config.trim()) {
            "subs_monthly,subs_yearly"
        } else {
            config
        }
    }
    
    fun getStatStyle(): String {
        return SettingsStore.getStringByGroup("subscribe_2.prop", "stat.style", "") ?: ""
    }
}
