package quanodor

import android.content.Context
import com.fennomex.camera.lite.statistics.CameraStatistics
import org.alex.analytics.AnalyticsSdk

/**
 * Starts the analytics SDK with the app's ids and endpoints (AnalyticsConfig); CameraStatistics,
 * created here, adds the app's common parameters to each event.
 */
object StatisticsBootstrap {
    @JvmStatic
    fun init(context: Context) {
        AnalyticsSdk.init(context, AnalyticsConfig())
        // Created once, it is the SDK's provider of the app's common event parameters.
        CameraStatistics.INSTANCE
    }
}
