/*
 * Configures the statistics holder with a fresh implementation, then bootstraps statistics with
 * the same context.
 */
package quanodor

import android.content.Context
import com.fennomex.camera.lite.statistics.StatisticsImpl

object StatisticsInitializer {
    fun init(context: Context) {
        StatsHolder.configure(context, StatisticsImpl())
        StatisticsBootstrap.init(context)
    }
}
