/*
 * Module-wide holder exposing a StatisticsService and an ActionCallback, both nullable; the
 * callback is writable only inside this object.
 */
package defPackage

import com.fennomex.camera.base.BaseModule
import com.fennomex.camera.lite.statistics.StatisticsService

object StatisticsHolder : BaseModule() {

    @JvmStatic
    fun getStatistics(): StatisticsService? {
        return statistics
    }

    private var statistics: StatisticsService? = null

    var actionCallback: ActionCallback? = null
        private set
}
