package quanodor

import android.content.Context
import com.fennomex.camera.lite.statistics.StatisticsEvents

/** The feed's promotions: a promotion card that came into view is reported as shown, once a feed. */
object PromotionHelper {
    fun launchOperation(context: Context, activityId: Int) {
        StatisticsEvents.trackSourceEvent("operation_show", "home_page", activityId.toString())
    }
}
