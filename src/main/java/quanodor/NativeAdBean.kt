/*
 * Pairs a native ad with its list index. adType starts in FLOW display mode and can be changed
 * after construction.
 */
package quanodor

import com.fennomex.camera.lite.ad.NativeFlowAdManager

class NativeAdBean(
        val index: Int,
        val nativeAd: NativeAdData
) {
    override fun toString(): String {
        return "NativeAdBean(index=$index, nativeAd=$nativeAd)"
    }

    var adType = NativeFlowAdManager.DisplayMode.FLOW
}
