/*
 * Reads the feed page size from the settings store, defaulting to 20.
 */
package quanodor

import defPackage.SettingsStore
import kotlin.jvm.JvmStatic

object FeedConfig {
    const val GROUP_NAME = "u_feed.prop"
    const val FEED_PAGE_SIZE = "f_p_s"

    @JvmStatic
    fun getFeedPageSize(): Int {
        // Negative stored values fall back to 20; zero is kept as is.
        return SettingsStore.getIntByGroup(GROUP_NAME, FEED_PAGE_SIZE, 20).takeIf {
            it >= 0
        } ?: 20
    }
}
