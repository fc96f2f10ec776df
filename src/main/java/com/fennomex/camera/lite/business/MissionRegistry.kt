/*
 * Process-wide holder for the mission callback and the statistics watcher. Both stay null until
 * registered, and registering again replaces the previous instance.
 */
package com.fennomex.camera.lite.business

import com.fennomex.camera.lite.statistics.StatisticsService

class MissionRegistry {
  companion object {

    internal var callback: MissionCallback? = null
    internal var statisticsWatcher: StatisticsService? = null

    fun registerCallback(callback: MissionCallback) {
      this.callback = callback
    }

    fun registerStatisticsWatcher(watcher: StatisticsService) {
      this.statisticsWatcher = watcher
    }
  }
}
