/*
 * Installs a new StatisticsImpl as the StatWatcherHolder watcher on each call.
 */
package quanodor

import defPackage.StatWatcherHolder
import com.fennomex.camera.lite.statistics.StatisticsImpl

object StatsSetup {
    
    fun registerStats() {
        StatWatcherHolder.setWatcher(StatisticsImpl())
    }
}
