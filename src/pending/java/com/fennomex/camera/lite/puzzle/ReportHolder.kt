package com.fennomex.camera.lite.puzzle

import com.fennomex.camera.lite.statistics.StatisticsService

/**
 * Process-wide holders. Both fields stay null until set, so readers must handle null.
 */
class ReportHolder {
    companion object {
        var watcher: StatisticsService? = null
        var callback: PuzzleHost? = null
        fun setWatcherSafely(watcher: StatisticsService) {
            this.watcher = watcher
        }

        fun setCallbackSafely(callback: PuzzleHost) {
            this.callback = callback
        }
    }
}
