/*
 * List row holding a banner carousel: the constructor wires the click callback only when one is
 * given, and bindBanners hands the banner list to the banner view.
 */
package quanodor

import android.view.View
import com.camera.lite.business.promotion.PromotionBanner
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import defPackage.HomeBannerView as BannerView

class BannerViewHolder(view: View, onBannerClick: ((data: PromotionBanner) -> Unit)?) : BaseListAdapter.BaseViewHolder(view) {

    private val bannerView = itemView.findViewById<BannerView>(R.id.banner_view)

    init {
        onBannerClick?.let {
            bannerView.clickBannerView = it
        }
    }

    fun bindBanners(banners: List<BannerBean>) {
        bannerView.setItems(banners)
    }
}
