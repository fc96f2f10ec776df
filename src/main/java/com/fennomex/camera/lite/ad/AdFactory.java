/*
 * Hands out ads already held in AdCache for a placement, and only while NadConfig's
 * isBreakSplashEnable switch is on for that placement. Native ads are looked up under two fixed
 * cache keys, and the first key wins over the second. The interstitial lookup uses two other keys
 * and checks isReady rather than isAvailable.
 */
package com.fennomex.camera.lite.ad;

import java.util.ArrayList;
import java.util.List;

import quanodor.NadConfig;
import quanodor.AdCache;
import quanodor.InterstitialAd;
import quanodor.NativeAdData;

public class AdFactory {
    /**
     * Returns null both when the switch is off and when neither key has an ad.
     */
    public static NativeAdData getAd(int placementId, String unitId) {
        boolean isEnable = NadConfig.getInstance().isBreakSplashEnable(placementId);
        if (!isEnable) {
            return null;
        }
        if (AdCache.isAvailable("142911374")) {
            return AdCache.load(unitId, "142911374");
        } else if (AdCache.isAvailable("142911393")) {
            return AdCache.load(unitId, "142911393");
        }
        return null;
    }

    /**
     * Returns null when disabled, but an empty list when count is zero or negative or nothing is
     * cached. The loop stops at the first pass where neither key is available, so the list can be
     * shorter than count.
     */
    public static List<NativeAdData> getAds(int placementId, String unitId, int count) {
        boolean isEnable = NadConfig.getInstance().isBreakSplashEnable(placementId);
        if (!isEnable) {
            return null;
        }
        List<NativeAdData> results = new ArrayList<>();
        for (; count > 0; count--) {
            if (AdCache.isAvailable("142911374")) {
                results.add(AdCache.load(unitId, "142911374"));
                continue;
            }
            if (AdCache.isAvailable("142911393")) {
                results.add(AdCache.load(unitId, "142911393"));
                continue;
            }
            break;
        }

        return results;
    }

    /**
     * Get interstitial ad.
     *
     * @return interstitial ad, or null when none is ready.
     */
    public static InterstitialAd getAltAd(int placementId, String unitId) {
        boolean isEnable = NadConfig.getInstance().isBreakSplashEnable(placementId);
        if (!isEnable) {
            return null;
        }
        if (AdCache.isReady("142911414")) {
            return AdCache.loadInterstitial(unitId, "142911414");
        } else if (AdCache.isReady("142911394")) {
            return AdCache.loadInterstitial(unitId, "142911394");
        }
        return null;
    }
}
