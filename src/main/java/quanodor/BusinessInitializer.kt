package quanodor

import com.fennomex.camera.lite.business.MissionCallback
import com.fennomex.camera.lite.business.MissionRegistry
import com.fennomex.camera.lite.statistics.StatisticsImpl

object BusinessInitializer {
    /**
     * Registers the statistics watcher and the mission callback with MissionRegistry.
     */
    fun init() {
        MissionRegistry.registerStatisticsWatcher(StatisticsImpl())
        MissionRegistry.registerCallback(BusinessCallbacks())
    }


    class BusinessCallbacks : MissionCallback {
        /**
         * Enabled when the square is enabled or the community is enabled; cancelled when ad-free.
         * Both are read on every access.
         */
        override fun isEnabled(): Boolean =
            SquareConfig.isSquareEnabled() || isPrimaryFlagEnabled()
        override fun isCancelled(): Boolean =
            AdFreeChecker.isAdFree()

    }


}
