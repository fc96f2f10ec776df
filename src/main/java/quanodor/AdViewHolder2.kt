/*
 * Binds a native ad entry to the ad card view of a list row, passing the entry's ad object and
 * index.
 */
package quanodor

import android.view.View
import com.ellevan.edit.R
import com.fennomex.camera.base.BaseListAdapter
import defPackage.SmallAdCardView

class AdViewHolder2(v: View) : BaseListAdapter.BaseViewHolder(v) {
    private val adView = itemView.findViewById<SmallAdCardView>(R.id.fv_ad_view)
    fun bind(info: NativeAdBean) {
        adView.bindAd(info.nativeAd, info.index)
    }
}
