package quanodor

import android.content.Context
import com.fennomex.camera.common.CommonSettings
import com.fennomex.camera.common.ConfigManager
import com.fennomex.camera.lite.statistics.StatisticsImpl

/** The common module's set-up at start: the settings kept on this device and the statistics sink. */
object BasicInitializer {
    @JvmStatic
    fun init(context: Context) {
        ConfigManager.getInstance(context)
            .setSettings(CommonSettings(context))
            .setStatistics(StatisticsImpl())
    }
}
