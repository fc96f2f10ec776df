/*
 * Requests native ads as soon as a loader is built, hands each received ad to the
 * GalleryPageListener and keeps it until release. A request is made only when canLoad passes the
 * placement's switch, its daily show cap and its request interval. The request time and each
 * impression are written to AdRecordPrefs, which is what those checks read later. A two-second
 * message on the main-thread handler races the request: if the network answer has not arrived, or
 * has failed, an ad from AdFactory is used instead. release puts unused ads back into AdCache and
 * destroys the rest.
 */
package com.fennomex.camera.lite.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import quanodor.AdCache;
import quanodor.AdConfigProvider;
import quanodor.AdRecordPrefs;
import quanodor.AdRequest;
import quanodor.GalleryPageListener;
import quanodor.NadConfig;
import quanodor.NativeAdData;
import quanodor.NativeAdLoader;
import quanodor.AdInteractionListener;
import quanodor.AdLoadListener;
import quanodor.AdError;

public class AdLoader {

    private Context context;

    /**
     * Holds every ad passed to attachAd, whether it came from the request or the fallback; release
     * walks this list.
     */
    private List<NativeAdData> loadedAds;

    private int placementId;

    private String unitId;

    /**
     * Ad id that AdConfigProvider gives for unitId. It serves as the request's cache id, the key
     * the fallback checks and the key release stores ads under.
     */
    private String cacheToken;

    private GalleryPageListener adListener;

    // Falls back to a cached ad when the request has not answered in time.
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String moduleName = unitId;
            // The fallback runs only when AdCache has nothing under this loader's own cacheToken;
            // AdFactory then looks under its fixed keys.
            boolean readyToServe = AdCache.isAvailable(cacheToken);
            if (!readyToServe) {
                NativeAdData nativeAdData = AdFactory.getAd(placementId, moduleName);
                if (nativeAdData != null) {
                    attachAd(nativeAdData);
                }
            }
        }
    };

    public AdLoader(Context context, int placementId, String moduleName, GalleryPageListener adListener) {
        this.context = context;
        this.placementId = placementId;
        this.unitId = moduleName;
        AdConfigProvider adConf = AdConfigProvider.getInstance(context);
        this.cacheToken = adConf.getAdId(this.unitId);
        this.loadedAds = new ArrayList<>();
        this.adListener = adListener;
        // The request starts inside the constructor, so when canLoad fails the listener gets
        // onLoadFailed before the constructor returns.
        this.requestAd();
    }

    private void requestAd() {
        // When AdManager's provider reports isLoaded, no request is made and the listener is told
        // the load failed.
        if (AdManager.getProvider().isLoaded()) {
            if (adListener != null) {
                adListener.onLoadFailed();
            }
            return;
        }
        if (canLoad()) {
            NadConfig.getInstance().getStrategy(placementId);
            String fallbackAdId = AdConfigProvider.getInstance().getFallbackAdId(this.unitId);
            AdRequest adRequest = new AdRequest.Builder(this.unitId, cacheToken, fallbackAdId)
                    .setCount(40)
                    .build();
            NativeAdLoader provider = new NativeAdLoader(context.getApplicationContext(), adRequest);
            provider.load(new AdLoadListener() {
                @Override
                public void onAdLoaded(NativeAdData ad) {
                    attachAd(ad);
                    // Message 1 is the fallback timer; removing it keeps the fallback from adding
                    // a second ad.
                    handler.removeMessages(1);
                }

                @Override
                public void onAdFailed(AdError adError) {
                    // A pending timer is swapped for an immediate message, so the fallback runs
                    // now instead of after the rest of the two seconds.
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                    if (adListener != null) {
                        adListener.onLoadFailed();
                    }
                }
            });
            // The key is the placement id number followed by keyRecordTime, e.g. placement 7 gives
            // "7" plus that suffix. canLoad reads the same key to enforce the request interval.
            AdRecordPrefs.saveCurrentTime(context, this.placementId + AdRecordPrefs.keyRecordTime);
            // Arms the two-second fallback after the load has been started.
            this.handler.sendEmptyMessageDelayed(1, 2000);
        } else {
            if (adListener != null) {
                adListener.onLoadFailed();
            }
        }
    }

    private void attachAd(NativeAdData nativeAdData) {
        loadedAds.add(nativeAdData);
        nativeAdData.setInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdImpression() {
                // Impressions raise the daily count that canLoad compares with the configured
                // maximum.
                AdRecordPrefs.recordShow(context, placementId + AdRecordPrefs.keyShowCount, placementId + AdRecordPrefs.keyDailyRecord);
                if (adListener != null) {
                    adListener.onAdImpression();
                }
            }

            @Override
            public void onAdClosed() {
            }
        });
        if (this.adListener != null) {
            this.adListener.onAdLoaded(nativeAdData);
        }
    }

    /**
     * Any failing check returns false. Example: an interval of 30000 ms with the last request
     * 10000 ms ago gives diff 10000, below 30000, so false. With no stored time the default 0
     * makes diff the whole current epoch time, and Math.abs lets a stored time in the future count
     * by its distance.
     */
    private boolean canLoad() {
        if (placementId == 0 || TextUtils.isEmpty(unitId)) {
            return false;
        }
        NadConfig config = NadConfig.getInstance();
        boolean switchEnable = config.isEnable(placementId);
        if (!switchEnable) {
            return false;
        }
        int configMaxNum = config.getShowMaxNum(placementId);
        if (configMaxNum == 0) {
            return false;
        }
        int curShowNum = AdRecordPrefs.getDailyCount(context, placementId + AdRecordPrefs.keyShowCount);
        if (curShowNum >= configMaxNum) {
            return false;
        }

        long configTime = NadConfig.getInstance().getRequestInterval(placementId);
        long lastShowTime = AdRecordPrefs.readLong(context, placementId + AdRecordPrefs.keyRecordTime, 0L);
        long diffTime = Math.abs(System.currentTimeMillis() - lastShowTime);
        return diffTime >= configTime;
    }

    /**
     * Passes through the same gating as the first request and arms a new fallback timer.
     */
    public void reload() {
        requestAd();
    }

    public void release() {
        // Cleared first, so no later callback from these ads or from the fallback reaches the
        // caller.
        adListener = null;
        if (loadedAds != null) {
            for (NativeAdData adResponse : loadedAds) {
                if (adResponse != null) {
                    // Usable ads go back into AdCache under cacheToken; any other ad has its
                    // listener detached and is destroyed.
                    if (isUsable(adResponse)) {
                        if (!adResponse.isExpired()) {
                            AdCache.store(cacheToken, unitId, adResponse);
                        }
                    } else {
                        adResponse.setInteractionListener((AdInteractionListener) null);
                        adResponse.destroy();
                    }
                }
            }
            loadedAds.clear();
        }

        // Drops any pending fallback message so it cannot attach an ad after release.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Usable means not expired, not yet displayed and not destroyed.
     */
    public boolean isUsable(NativeAdData value) {
        return !value.isExpired() && !value.isDisplayed() && !value.isDestroyed();
    }

}
