package defPackage

import android.content.Context
import com.camera.lite.business.promotion.PromotionBanner

/** Creates a [BannerView] and binds the given banner to it. */
object BannerViewFactory {
    @JvmStatic
    fun createBannerView(context: Context, bean: PromotionBanner): BannerView =
        BannerView(context).also { it.bindBanner(bean) }
}
