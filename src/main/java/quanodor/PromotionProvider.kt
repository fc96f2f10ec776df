package quanodor

import android.content.Context
import com.camera.lite.business.promotion.PromotionBanner
import com.camera.lite.business.promotion.PromotionConfig
import com.camera.lite.business.promotion.PromotionManager
import com.camera.lite.business.promotion.PromotionType

/**
 * The home page's promotion dialog: the first cached dialog promotion that has been shown fewer
 * than PromotionConfig.maxDisplayCount times, and not within the last displayInterval minutes;
 * markShown counts a showing.
 */
open class PromotionProvider {

    open fun getPromotion(): PromotionBanner? {
        val context = AppContext.getContext()
        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        return PromotionManager.getCachedBanners(PromotionType.DIALOG_PROMOTION, context).firstOrNull {
            val key = keyOf(it)
            prefs.getInt(key + "_count", 0) < PromotionConfig.maxDisplayCount &&
                now - prefs.getLong(key + "_time", 0L) >= PromotionConfig.displayInterval * 60_000L
        }
    }

    open fun markShown(banner: PromotionBanner?) {
        banner ?: return
        val prefs = prefs(AppContext.getContext())
        val key = keyOf(banner)
        prefs.edit().putInt(key + "_count", prefs.getInt(key + "_count", 0) + 1)
            .putLong(key + "_time", System.currentTimeMillis()).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences("promotion_dialog_shown", Context.MODE_PRIVATE)

    private fun keyOf(banner: PromotionBanner) = "${banner.activityId}_${banner.bannerUrl}"
}
