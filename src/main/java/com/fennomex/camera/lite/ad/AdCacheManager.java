/*
 * Keeps at most one reusable interstitial ad per cache key in an app-wide singleton and decides
 * whether a new one may be requested. load applies the provider flag, the daily show limit and the
 * request interval, then either reports an already cached ad or starts an InterstitialLoader whose
 * ad is shown at once or stored in adCache. show plays a stored ad while it is still valid;
 * otherwise it drops the ad and falls back to an immediate load or an alternate ad. All results go
 * to the single AdLoadCallback set through setListener, so a later setListener replaces the
 * earlier receiver.
 */
package com.fennomex.camera.lite.ad;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import bolts.Task;

import java.util.HashMap;
import java.util.Map;

import com.fennomex.camera.lite.statistics.StatisticsEvents;

import quanodor.AdCache;
import quanodor.AdConfigProvider;
import quanodor.AdError;
import quanodor.AdEventListener;
import quanodor.AdLoadCallback;
import quanodor.AdPlacement;
import quanodor.AdRecordPrefs;
import quanodor.AdRequest;
import quanodor.InterstitialAd;
import quanodor.InterstitialLoadListener;
import quanodor.InterstitialLoader;
import quanodor.NadConfig;

/**
 * 广告缓存管理器
 */
public class AdCacheManager {
    private Context context;
    /**
     * Keyed by getCacheKey(type), so each ad type holds at most one cached ad.
     */
    private Map<String, InterstitialAd> adCache;
    /**
     * These hold the last type and key passed to load, and show's alternate-ad path reads adType
     * from here.
     */
    private int adType;
    private String adKey;
    private static volatile AdCacheManager instance = null;
    private AdLoadCallback listener;

    private AdCacheManager(Context context) {
        // Holding the application context keeps the singleton from retaining a caller's Activity.
        this.context = context.getApplicationContext();
        this.adCache = new HashMap<>();
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used, and
     * later context arguments are ignored.
     */
    public static AdCacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdCacheManager.class) {
                if (instance == null) {
                    instance = new AdCacheManager(context);
                }
            }
        }
        return instance;
    }

    public void setListener(AdLoadCallback callback) {
        listener = callback;
    }

    /**
     * @param type    广告类型
     * @param showNow true 立刻使用拉到的广告来展示不存储，否则存储拉下来的广告
     */
    public void load(int type, final boolean showNow) {
        // The shared fields are overwritten before any check, so even a refused request changes
        // them.
        adType = type;
        adKey = getCacheKey(adType);
        final String placementId = AdConfigProvider.getInstance(context).getAdId(adKey);
        final String backupId = AdConfigProvider.getInstance().getFallbackAdId(adKey);
        // When the provider reports isLoaded, no request is made, and the listener gets onAdLoaded
        // with error code 1002, the same path a real load failure takes.
        if (AdManager.getProvider().isLoaded()) {
            if (listener != null) {
                AdError error = new AdError("1002", "Network is unavailable");
                listener.onAdLoaded(error);
            }
            return;
        }
        // A refusal from shouldRequest (limits, interval or disabled type) is reported the same
        // way as a failure.
        if (!shouldRequest(adType, adKey)) {
            if (listener != null) {
                AdError error = new AdError("1002", "Network is unavailable");
                listener.onAdLoaded(error);
            }
            return;
        }
        // A valid cached ad ends the call without a network request, and onAdFailed is this
        // class's signal that an ad is ready in the cache. isCached also evicts a stale entry for
        // this type as a side effect.
        if (isCached(adType)) {
            StatisticsEvents.trackContentAction(String.valueOf(adType), "use_cache", null, null);
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }

        NadConfig.getInstance().getStrategy(adType);

        AdRequest req = new AdRequest.Builder(adKey, placementId, backupId).build();
        InterstitialLoader loader = new InterstitialLoader(context.getApplicationContext(), req);
        // Inside these callbacks, adType and adKey are the fields read when the callback runs, so
        // a load call made in between changes the values passed on.
        loader.load(new InterstitialLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                AdCacheManager.this.onAdLoaded(adType, adKey, ad, showNow);
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                if (listener != null) {
                    listener.onAdLoaded(error);
                }
            }
        });
        // The request time is saved as soon as the load starts, filled or not; shouldRequest's
        // interval check compares against this value, stored under the type number followed by
        // keyRecordTime.
        AdRecordPrefs.saveCurrentTime(context, adType + AdRecordPrefs.keyRecordTime);
    }

    /**
     * 缓存或者显示该广告
     *
     * @param show   true 直接show，否则会缓存一份
     */
    private void onAdLoaded(final int adType, final String key, InterstitialAd ad, boolean show) {
        // A null ad is reported like a failed load.
        if (ad == null) {
            if (listener != null) {
                AdError error = new AdError("1002", "Network is unavailable");
                listener.onAdLoaded(error);
            }
            return;
        }
        // With show set, the ad is displayed directly and never enters adCache.
        if (show) {
            StatisticsEvents.trackContentAction(String.valueOf(adType), "impress_time_get_form_mk6_show_success", null, null);
            ad.setEventListener(new AdEventListener() {
                @Override
                public void onAdShown() {
                    // Each shown ad raises the count under keyShowCount, which shouldRequest
                    // compares with the daily maximum.
                    AdRecordPrefs.recordShow(context, adType + AdRecordPrefs.keyShowCount, adType + AdRecordPrefs.keyDailyRecord);

                    if (listener != null) {
                        // onAdRequested is how this class tells the listener that the ad has been
                        // displayed.
                        listener.onAdRequested();
                    }

                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdClosed() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    // The shown ad is owned by nobody else, so it is detached and destroyed when
                    // closed.
                    ad.setEventListener(null);
                    ad.destroy();
                }
            });

            ad.show();
        } else {
            // A cached ad is reported through onAdFailed, the same "ready in cache" signal load
            // uses.
            adCache.put(key, ad);
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }

    /**
     * 广告是否缓存好或者是否过期
     */
    public boolean isCached(int adType) {
        // Returns true only for a present, valid ad; otherwise removeCache runs, which destroys an
        // invalid entry and does nothing when the key is absent.
        String key = getCacheKey(adType);
        InterstitialAd ad = adCache.get(key);
        if (ad == null || !isValid(ad)) {
            removeCache(key);
            return false;
        }
        return true;
    }

    /**
     * 移除无效的缓存
     */
    public void removeCache(String key) {
        // Only an invalid ad is destroyed and removed; a still-valid ad under the key is left in
        // place, so callers can use this as cleanup without losing a usable ad.
        InterstitialAd ad = adCache.get(key);
        if (ad != null && !isValid(ad)) {
            ad.setEventListener(null);
            ad.destroy();
            adCache.remove(key);
        }
    }

    /**
     * Has a Callable-shaped signature so Task.call can run ad.show on the UI executor.
     */
    private static Void showInBackground(InterstitialAd ad) throws Exception {
        ad.show();
        return null;
    }

    /**
     * An ad is usable only while it is not expired, not destroyed and not yet impressed, so an ad
     * that has been shown is never shown a second time.
     */
    private boolean isValid(InterstitialAd ad) {
        return !ad.isExpired() && !ad.isDestroyed() && !ad.isImpressed();
    }

    /**
     * Type 24 maps to a fixed key that RewardAdManager also uses; every other type takes its key
     * from AdPlacement.
     */
    private String getCacheKey(int adType) {
        String key;
        switch (adType) {
            case 24:
                key = "QUANODOR2_RewardBackup_Inter_VC49";
                break;
            default:
                key = AdPlacement.getPlacementId(adType);
                break;
        }
        return key;
    }

    /**
     * 缓存好了广告的情况下立刻show出来
     */
    public void show(final int adType) {
        // A disabled type is reported through onAdLoaded with an error, as load reports its
        // refusals.
        if (!NadConfig.getInstance().isEnable(adType)) {
            if (listener != null) {
                AdError error = new AdError("1002", "Network is unavailable");
                listener.onAdLoaded(error);
            }
            return;
        }
        String key = getCacheKey(adType);
        InterstitialAd ad = adCache.get(key);
        if (ad != null && isValid(ad)) {
            ad.setEventListener(new AdEventListener() {
                @Override
                public void onAdShown() {
                    AdRecordPrefs.recordShow(context, adType + AdRecordPrefs.keyShowCount, adType + AdRecordPrefs.keyDailyRecord);

                    if (listener != null) {
                        listener.onAdRequested();
                    }
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdClosed() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                    ad.setEventListener(null);
                    ad.destroy();
                }
            });
            // The ad must be shown on the main thread, so from another thread it is posted through
            // the Bolts UI executor. The tracking and cache removal below then run at once,
            // without waiting for the show.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ad.show();
            } else {
                Task.call(() -> showInBackground(ad), Task.UI_THREAD_EXECUTOR);
            }
            StatisticsEvents.trackContentAction(String.valueOf(adType), "cache_show", null, null);
            //一次性使用，展示后即移除
            adCache.remove(key);
        } else {
            // Records why the cache missed; because of this order, an ad that is both expired and
            // impressed counts as expired.
            if (ad == null) {
                StatisticsEvents.trackContentAction(String.valueOf(adType), "cache_empty", null, null);
            } else if (ad.isExpired()) {
                StatisticsEvents.trackContentAction(String.valueOf(adType), "cache_expired", null, null);
            } else if (ad.isImpressed()) {
                StatisticsEvents.trackContentAction(String.valueOf(adType), "cache_impressed", null, null);
            } else if (ad.isDestroyed()) {
                StatisticsEvents.trackContentAction(String.valueOf(adType), "cache_destroyed", null, null);
            }
            // Drops the invalid entry; when ad is null this has no effect.
            removeCache(key);
            // When AdCache holds an ad for this key's unit id, load with showNow true shows it
            // directly, though load's usual checks still apply. Otherwise AdFactory may supply an
            // alternate ad, which is shown through onAdLoaded.
            boolean isMK6Ids = AdCache.hasCache(AdConfigProvider.getInstance(context).getAdId(key));

            if (isMK6Ids) {
                StatisticsEvents.trackContentAction(String.valueOf(adType), "impress_time_get_from_mk6", null, null);
                load(adType, true);
            } else {
                // this.adType is the type from the most recent load call, not the adType argument
                // of show.
                InterstitialAd altAd = AdFactory.getAltAd(this.adType, key);
                if (altAd != null) {
                    onAdLoaded(this.adType, key, altAd, true);
                }
            }
        }
    }


    /**
     * 是否允许请求广告
     */
    private boolean shouldRequest(int adType, String adId) {
        // Refuses for type 0 or an empty key, a disabled type, a daily maximum of 0, or a count
        // already at the maximum. Example: a maximum of 3 with 3 recorded shows returns false.
        if (adType == 0 || TextUtils.isEmpty(adId)) {
            return false;
        }
        NadConfig config = NadConfig.getInstance();
        if (!config.isEnable(adType)) {
            return false;
        }
        int maxTime = config.getShowMaxNum(adType);
        if (maxTime == 0) {
            return false;
        } else {
            int times = AdRecordPrefs.getDailyCount(context, adType + AdRecordPrefs.keyShowCount);
            if (times >= maxTime) {
                return false;
            }
        }
        //请求时间间隔
        long intervalTime = NadConfig.getInstance().getRequestInterval(adType);
        long lastRecorded = AdRecordPrefs.readLong(context, adType + AdRecordPrefs.keyRecordTime, 0L);
        if (Math.abs(System.currentTimeMillis() - lastRecorded) < intervalTime) {
            return false;
        }

        return true;
    }

    /**
     * Valid, unimpressed ads are handed to AdCache.store under their unit id for later reuse;
     * invalid ones are detached and destroyed. The map is cleared only after the loop, so it is
     * never changed during iteration.
     */
    public void releaseAll() {
        for (Map.Entry<String, InterstitialAd> entry : adCache.entrySet()) {
            String key = entry.getKey();
            InterstitialAd ad = entry.getValue();
            if (ad != null) {
                if (isValid(ad)) {
                    String adUnitId = AdConfigProvider.getInstance(context).getAdId(key);
                    if (!ad.isImpressed()) {
                        AdCache.store(adUnitId, key, ad);
                    }
                } else {
                    ad.setEventListener(null);
                    ad.destroy();
                }
            }
        }
        adCache.clear();
    }
}
