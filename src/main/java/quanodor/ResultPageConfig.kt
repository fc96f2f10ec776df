package quanodor

import defPackage.SettingsStore

/**
 * The remotely chosen style of the save-complete page, an ordinal of defPackage.ItemType (0 plain,
 * 1 feed, 2 ad). Out-of-range values fall back to the plain page.
 */
object ResultPageConfig {
    fun getStyle(): Int {
        val style = SettingsStore.getInt("result_page_style", 0)
        return if (style in 0..2) style else 0
    }
}
