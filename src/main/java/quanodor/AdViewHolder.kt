/*
 * List row for a native ad: it finds the SmallAdCardView once, and each bind hands it the bean's
 * ad and index.
 */
package quanodor

import android.view.View
import com.belsaren.quanodor.free.community.R
import com.fennomex.camera.base.BaseListAdapter
import defPackage.SmallAdCardView

class AdViewHolder(itemView: View) : BaseListAdapter.BaseViewHolder(itemView) {

    private val adView: SmallAdCardView = itemView.findViewById(R.id.fv_ad_view)

    fun bindInfo( info: NativeAdBean) {
        adView.bindAd(info.nativeAd,info.index)
    }
}
