/*
 * Holds the native ad card found under big_view and forwards each ad and its position to that
 * card's bind.
 */
package quanodor

import android.view.View
import com.ptu.photoeditor.R
import com.fennomex.camera.base.BaseListAdapter
import defPackage.NativeAdCardView

class NativeAdViewHolder(view: View) : BaseListAdapter.BaseViewHolder(view) {

    private val adView: NativeAdCardView = itemView.findViewById(R.id.big_view)

    fun bindNativeAd(nativeAd: NativeAdData, position: Int) {
        adView.bind(nativeAd, position)
    }
}
