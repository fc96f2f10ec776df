package quanodor

import android.content.Context
import com.camera.lite.business.promotion.PromotionBanner
import com.camera.lite.business.promotion.PromotionManager
import com.camera.lite.business.promotion.PromotionType

/**
 * The home page's promotion dialog: the first valid cached dialog promotion that has not been
 * shown yet; markShown keeps it from showing again.
 */
open class PromotionProvider {

    open fun getPromotion(): PromotionBanner? {
        val context = AppContext.getContext()
        return PromotionManager.getCachedBanners(PromotionType.DIALOG_PROMOTION, context)
            .firstOrNull { it.isValid() && !prefs(context).getBoolean(keyOf(it), false) }
    }

    open fun markShown(banner: PromotionBanner?) {
        banner ?: return
        prefs(AppContext.getContext()).edit().putBoolean(keyOf(banner), true).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences("promotion_dialog_shown", Context.MODE_PRIVATE)

    private fun keyOf(banner: PromotionBanner) = "${banner.activityId}_${banner.bannerUrl}"
}
