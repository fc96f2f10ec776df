/*
 * Keeps one StatisticsService and one PuzzleHost for the whole process in companion fields. Each
 * getter returns null until its setter runs, and each setter replaces the earlier value.
 */
package com.fennomex.camera.lite.puzzle

import com.fennomex.camera.lite.statistics.StatisticsService

class ReportHolder {
    companion object {
        private var watcher: StatisticsService? = null
        private var callback: PuzzleHost? = null

        fun getWatcher(): StatisticsService? = watcher

        fun getCallback(): PuzzleHost? = callback

        fun setWatcher(watcher: StatisticsService) {
            this.watcher = watcher
        }

        fun setCallback(callback: PuzzleHost) {
            this.callback = callback
        }
    }
}
