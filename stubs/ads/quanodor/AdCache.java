// Stand-in for the ad SDK's ad cache (see the ads stand-in in README). It keeps the ads that the
// app hands back (store/saveAd/returnAd) per ad unit id and serves them again while they are
// usable. Prefetch requests go to networks that never fill, so they add nothing.
package quanodor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AdCache {
    private static final Map<String, List<Object>> ADS = new HashMap<>();
    private static final Map<String, String> KEYS = new HashMap<>();

    private AdCache() {
    }

    public static synchronized void store(String adUnitId, String placementKey, Object ad) {
        if (adUnitId == null || ad == null || !isUsable(ad)) {
            return;
        }
        if (ad instanceof NativeAdData) {
            ((NativeAdData) ad).fromCache = true;
        } else if (ad instanceof RewardAd) {
            ((RewardAd) ad).fromCache = true;
        }
        List<Object> list = ADS.get(adUnitId);
        if (list == null) {
            list = new ArrayList<>();
            ADS.put(adUnitId, list);
        }
        if (!list.contains(ad)) {
            list.add(ad);
        }
    }

    public static void saveAd(String adUnitId, String placementKey, Object ad) {
        store(adUnitId, placementKey, ad);
    }

    public static void returnAd(String adUnitId, String placementKey, Object ad) {
        store(adUnitId, placementKey, ad);
    }

    /** Takes the first usable ad cached under adUnitId, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getAd(String placementKey, String adUnitId) {
        List<Object> list = ADS.get(adUnitId);
        if (list == null) {
            return null;
        }
        for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
            Object ad = it.next();
            it.remove();
            if (isUsable(ad)) {
                return (T) ad;
            }
        }
        return null;
    }

    public static NativeAdData load(String placementKey, String adUnitId) {
        Object ad = getAd(placementKey, adUnitId);
        return ad instanceof NativeAdData ? (NativeAdData) ad : null;
    }

    public static InterstitialAd loadInterstitial(String placementKey, String adUnitId) {
        Object ad = getAd(placementKey, adUnitId);
        return ad instanceof InterstitialAd ? (InterstitialAd) ad : null;
    }

    public static synchronized int getCount(String adUnitId) {
        int count = 0;
        List<Object> list = ADS.get(adUnitId);
        if (list != null) {
            for (Object ad : list) {
                if (isUsable(ad)) {
                    count++;
                }
            }
        }
        return count;
    }

    public static boolean isAvailable(String adUnitId) {
        return getCount(adUnitId) > 0;
    }

    public static boolean isReady(String adUnitId) {
        return isAvailable(adUnitId);
    }

    public static boolean isCached(String adUnitId) {
        return isAvailable(adUnitId);
    }

    public static boolean hasCache(String adUnitId) {
        return isAvailable(adUnitId);
    }

    public static boolean isValidId(String adUnitId) {
        return isAvailable(adUnitId);
    }

    /** Asks the networks to fill the cache for these ids; the stand-in networks never fill. */
    public static void preload(String adUnitId, String fallbackAdId) {
        saveIds(adUnitId, fallbackAdId);
    }

    public static void prefill(String adUnitId, String fallbackAdId) {
        saveIds(adUnitId, fallbackAdId);
    }

    public static void prefillDelayed(String adUnitId, String fallbackAdId) {
        saveIds(adUnitId, fallbackAdId);
    }

    public static void cacheAds(String adUnitId, String fallbackAdId) {
        saveIds(adUnitId, fallbackAdId);
    }

    public static synchronized void saveIds(String adUnitId, String fallbackAdId) {
        if (adUnitId != null) {
            KEYS.put(adUnitId, fallbackAdId);
        }
    }

    public static void putValue(String positionId, String adKey) {
        saveIds(positionId, adKey);
    }

    private static boolean isUsable(Object ad) {
        if (ad instanceof NativeAdData) {
            NativeAdData n = (NativeAdData) ad;
            return !n.isExpired() && !n.isDestroyed() && !n.isImpressed() && n.getAdObject() != null;
        }
        if (ad instanceof InterstitialAd) {
            InterstitialAd i = (InterstitialAd) ad;
            return !i.isExpired() && !i.isDestroyed() && !i.isImpressed();
        }
        return ad instanceof RewardAd;
    }
}
