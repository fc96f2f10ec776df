package defPackage

import com.fennomex.camera.lite.statistics.StatisticsService

/**
 * Holds the current [StatisticsService] watcher; [getWatcher] returns the
 * last instance passed to [setWatcher] (or null).
 */
object StatWatcherHolder {
    /**
     * One process-wide slot; each setWatcher replaces the last value, and nothing resets it to
     * null.
     */
    private var watcher: StatisticsService? = null

    fun getWatcher(): StatisticsService? = watcher

    fun setWatcher(watcher: StatisticsService) {
        this.watcher = watcher
    }
}
