package com.belsaren.quanodor.free.helper

import com.fennomex.camera.lite.statistics.StatisticsEvents

/**
 * The template and home pages' named events (page shows, clicks, "plus" menu items): each goes
 * out as a simple statistics event under its name.
 */
object TemplateTrackHelper {
    @JvmStatic
    fun track(name: String) = StatisticsEvents.trackSimpleEvent(name)

    @JvmStatic
    fun trackEvent(name: String) = track(name)

    @JvmStatic
    fun trackClick(name: String) = track(name)

    @JvmStatic
    fun logEvent(name: String) = track(name)
}
