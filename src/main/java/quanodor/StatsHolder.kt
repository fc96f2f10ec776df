/*
 * Holds a process-wide statistics watcher and context, both set by configure. watcher stays null
 * until configure runs, and only this object can assign it.
 */
package quanodor

import android.content.Context
import com.fennomex.camera.lite.statistics.StatisticsService

object StatsHolder {
    
    var watcher: StatisticsService? = null
        private set
    
    private var appContext: Context? = null
    
    fun configure(context: Context, watcher: StatisticsService) {
        this.appContext = context
        this.watcher = watcher
    }
}
