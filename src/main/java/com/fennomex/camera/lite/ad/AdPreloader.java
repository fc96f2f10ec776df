/*
 * Warms the ad cache for placements that will be shown soon. Each placement name is resolved
 * through AdConfigProvider into a primary ad id and a fallback ad id, and the pair is passed to
 * AdCache. Home-page placements and single placements are prefilled directly, while the
 * interstitial placement goes through AdCache.prefillDelayed instead.
 */
package com.fennomex.camera.lite.ad;

import android.content.Context;

import quanodor.AdCache;
import quanodor.AdConfigProvider;

public class AdPreloader {
    public static void preloadHomeAds(Context context) {
        String[] adList = new String[]{
                "QUANODOR2_Group_HomePage_Native_001",
                "QUANODOR2_Group_HomePageFeeds_Native_005",
                "QUANODOR2_Group_HighFrequency_Banner_006"
        };
        // Each home placement is prefilled in array order, and its fallback id is resolved from
        // the same placement name as its primary id.
        for (int i = 0; i < adList.length; i++) {
            String fallbackAdId = AdConfigProvider.getInstance().getFallbackAdId(adList[i]);
            AdCache.prefill(
                    AdConfigProvider.getInstance().getAdId(adList[i]),
                    fallbackAdId
            );
        }
    }

    /** Prefills AdCache with one placement's ad id and its fallback id (the save-complete page's banners). */
    public static void preload(String placementName) {
        AdCache.prefill(AdConfigProvider.getInstance().getAdId(placementName),
                AdConfigProvider.getInstance().getFallbackAdId(placementName));
    }

    public static void preloadInterstitialAds(Context context) {
        String[] adList = new String[] {
            "QUANODOR2_Group_FunctionDone_Interstitial_007"
        };
        for (int i = 0; i < adList.length; i++) {
            String fallbackAdId = AdConfigProvider.getInstance().getFallbackAdId(adList[i]);
            AdCache.prefillDelayed(
                AdConfigProvider.getInstance().getAdId(adList[i]),
                fallbackAdId
            );
        }
    }
}
