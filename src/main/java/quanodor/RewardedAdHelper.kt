/*
 * Registers the fallback rewarded ad key for a fixed group, unless a rewarded ad is already
 * loaded.
 */
package quanodor

import com.fennomex.camera.lite.AppHelper
import com.fennomex.camera.lite.ad.Ads
import com.fennomex.camera.lite.ad.RewardAdManager2

fun preloadRewardedAd() {
    // Comparing with true treats a null result the same as not loaded.
    if(Ads.getInterface().isLoaded() == true) {
        return
    }

    val type = "QuanoDor2_ResSave_Rewarded_Group"
    // The fallback id for the group type is saved together with that type as the ad key.
    val adId = AdConfigProvider.getInstance().getFallbackAdId(type)
    RewardAdManager2.getInstance(AppHelper.getAppContext()).saveAdKey(type, adId)
}
