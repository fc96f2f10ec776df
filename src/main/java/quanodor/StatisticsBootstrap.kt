package quanodor

import android.content.Context
import org.alex.analytics.AnalyticsSdk

/** Starts the analytics SDK with the app's ids and endpoints (AnalyticsConfig). */
object StatisticsBootstrap {
    @JvmStatic
    fun init(context: Context) {
        AnalyticsSdk.init(context, AnalyticsConfig())
    }
}
