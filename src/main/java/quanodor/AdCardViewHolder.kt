package quanodor

import android.view.ViewGroup
import com.fennomex.camera.base.BaseListAdapter.BaseViewHolder
import defPackage.ShortAdLargeCardView

/**
 * A native ad card of a feed, shown in the large ad card view. setIndex must come before
 * setNativeAd: the ad is bound with that index.
 */
class AdCardViewHolder(private val adView: ShortAdLargeCardView) : BaseViewHolder(adView) {
    private var index = 0

    fun setIndex(index: Int) {
        this.index = index
    }

    fun setNativeAd(nativeAd: NativeAdData) {
        adView.bindAd(nativeAd, index)
    }

    companion object {
        fun create(parent: ViewGroup) = AdCardViewHolder(ShortAdLargeCardView(parent.context))
    }
}
