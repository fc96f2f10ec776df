/*
 * Runs a rewarded ad request through RewardAdManager2, with a type-24 interstitial from
 * AdCacheManager as a backup, coordinated by two timers on the main looper. loadAd sets message
 * 10000 for 5 s, which starts the backup load, and 10001 for 15 s, which shows a filled backup or
 * otherwise reports failure. loaderState tracks the rewarded load and fillState tracks the backup;
 * dispatchResult acts only after the rewarded load has failed. init must run before loadAd,
 * because the timers and callbacks use the context and callback it stores.
 */
package com.fennomex.camera.lite.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennomex.camera.lite.statistics.StatisticsEvents;

import quanodor.AdConfigProvider;
import quanodor.AdError;
import quanodor.AdLoadCallback;
import quanodor.AdShowCallback;
import quanodor.ScreenUtils;

public class RewardAdManager {
    public interface RewardAdCallback {
        void onAdShown();

        void onAdFailed(AdError error);

        void onRewarded();
    }

    private Context context;
    private RewardAdManager2 loader;
    private RewardAdCallback callback;
    private String placementId;
    /**
     * The three constants serve both loaderState and fillState; a fillState of -1 means the backup
     * has not been requested yet.
     */
    private final int STATE_REQUESTING = 0;
    private final int STATE_FAILED = 1;
    private final int STATE_LOADED = 2;
    private int loaderState = STATE_REQUESTING;
    private int fillState = -1;
    private Handler timerHandler;

    private static volatile RewardAdManager instance = null;

    private RewardAdManager() {
        timerHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 10000 starts the backup interstitial unless a rewarded load has removed this
                // message first.
                if (msg.what == 10000) {
                    requestAd();
                } else if (msg.what == 10001) {
                    // At 15 s a filled backup is shown; any other fill state counts as a timeout
                    // and is reported as a failure.
                    if (fillState == STATE_LOADED) {
                        AdCacheManager.getInstance(context).show(24);
                    } else {
                        if (loader != null) {
                            loader.reset();
                        }
                        // removeCache drops the backup only if it is no longer valid.
                        AdCacheManager.getInstance(context).removeCache("QUANODOR2_RewardBackup_Inter_VC49");
                        AdCacheManager.getInstance(context).setListener(null);
                        if (callback != null) {
                            callback.onAdFailed(null);
                        }
                    }
                    RewardAdManager2.getInstance(context).release();
                }
            }
        };
    }

    /**
     * Lazy singleton that takes no context; init supplies one.
     */
    public static RewardAdManager getInstance() {
        if (instance == null) {
            synchronized (RewardAdManager.class) {
                if (instance == null) {
                    instance = new RewardAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resets both states for a new use and replaces the previous callback.
     */
    public void init(Context context, RewardAdCallback callback) {
        this.context = context;
        this.loaderState = STATE_REQUESTING;
        this.fillState = -1;
        this.callback = callback;
    }

    /**
     * 展示激励视频广告
     */
    public void loadAd(String placementId) {
        this.placementId = placementId;
        this.loaderState = STATE_REQUESTING;
        this.fillState = -1;
        loader = RewardAdManager2.getInstance(context);
        // Both timers are set before the rewarded request starts, so they still fire if the load
        // never calls back.
        timerHandler.sendEmptyMessageDelayed(10000, 5000);
        timerHandler.sendEmptyMessageDelayed(10001, 15000);
        // Forwards RewardAdManager2 events to loaderListener: a loaded ad goes to onAdShowFailed,
        // an earned reward to onAdShowStart, an impression to onAdDismissed, and both load and ad
        // errors to onAdShown(error).
        loader.setListener(new RewardAdManager2.RewardAdListener() {
            @Override
            public void onAdLoaded() {
                if (loaderListener != null) {
                    loaderListener.onAdShowFailed();
                }
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onRewardEarned() {
                if (loaderListener != null) {
                    loaderListener.onAdShowStart();
                }
            }

            @Override
            public void onAdImpression() {
                if (loaderListener != null) {
                    loaderListener.onAdDismissed();
                }
            }

            @Override
            public void onLoadFailed(AdError error) {
                if (loaderListener != null) {
                    loaderListener.onAdShown(error);
                }
            }

            @Override
            public void onAdError(AdError error) {
                if (loaderListener != null) {
                    loaderListener.onAdShown(error);
                }
            }
        });
        loader.loadRewardAd(placementId);
    }

    public void release() {
        // The context check makes a second call only clear the timers. Clearing the AdCacheManager
        // listener stops its callbacks from reaching this object.
        if (context != null) {
            AdCacheManager.getInstance(context).removeCache("QUANODOR2_RewardBackup_Inter_VC49");
            RewardAdManager2.getInstance(context).release();
            AdCacheManager.getInstance(context).setListener(null);
            context = null;
            callback = null;
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }

    private void requestAd() {
        // fillState stays 0 until AdCacheManager reports a result. showNow is false, so a filled
        // ad is cached and reported through cacheListener.onAdFailed, not shown.
        fillState = STATE_REQUESTING;
        AdCacheManager.getInstance(context).setListener(cacheListener);
        AdCacheManager.getInstance(context).load(24, false);
        reportEvent("ad_request");
    }

    private void reportEvent(String type) {
        reportOperation(type, null);
    }

    private void reportOperation(String type, String code) {
        // Every reward event is reported against the backup key and its unit id, with the rewarded
        // placementId as a separate field.
        StatisticsEvents.trackClickDeep(
                "operation_reward_ad",
                this.placementId,
                type,
                "QUANODOR2_RewardBackup_Inter_VC49",
                AdConfigProvider.getInstance(context).getAdId("QUANODOR2_RewardBackup_Inter_VC49"),
                null,
                "interst",
                null,
                code);
    }

    private void dispatchResult() {
        // Waits until the rewarded load has failed. If the backup was never requested (-1), the 5
        // s timer is cancelled and the backup is requested now. If it filled, both timers are
        // cancelled and it is shown. If it failed, the failure is reported. While the backup is
        // still loading (0), nothing happens until its result or the 15 s timer arrives.
        if (loaderState == STATE_FAILED) {
            if (fillState == -1) {
                timerHandler.removeMessages(10000);
                //立即请求备用插屏广告
                requestAd();
            } else if (fillState == STATE_LOADED) {
                timerHandler.removeCallbacksAndMessages(null);
                // Failure is reported only when there is a callback and no network; with no
                // callback the backup is shown either way.
                if (callback != null && !ScreenUtils.isNetworkAvailable(context)) {
                    callback.onAdFailed(null);
                } else {
                    AdCacheManager.getInstance(context).show(24);
                }
            } else if (fillState == STATE_FAILED) {
                if (callback != null) {
                    callback.onAdFailed(null);
                }
                timerHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * onAdLoaded carries errors and marks the backup failed; onAdFailed means an ad is ready in
     * the cache and marks it loaded. onAdRequested fires when the interstitial is shown, and
     * onAdClosed grants the reward.
     */
    private AdLoadCallback cacheListener = new AdLoadCallback() {

        @Override
        public void onAdRequested() {
            if (callback != null) {
                callback.onAdShown();
            }
            reportEvent("ad_impression");
        }

        @Override
        public void onAdLoaded(AdError adError) {
            fillState = STATE_FAILED;
            dispatchResult();
            reportOperation("ad_fill_code", adError == null ? null : adError.code);
        }

        @Override
        public void onAdFailed() {
            fillState = STATE_LOADED;
            dispatchResult();
            reportOperation("ad_fill_code", "200");
        }

        @Override
        public void onAdClosed() {
            if (callback != null) {
                callback.onRewarded();
            }
            reportEvent("ad_reward");
        }
    };

    private AdShowCallback loaderListener = new AdShowCallback() {

        @Override
        public void onAdShowStart() {
            if (callback != null) {
                callback.onRewarded();
            }
        }

        @Override
        public void onAdShown(AdError adError) {
            // A rewarded failure before 5 s starts the backup at once; one arriving after the
            // backup has filled shows it straight away.
            loaderState = STATE_FAILED;
            dispatchResult();
        }

        @Override
        public void onAdShowFailed() {
            // A loaded rewarded ad cancels both timers, so the backup is never requested or shown,
            // and any invalid cached backup is removed.
            loaderState = STATE_LOADED;
            timerHandler.removeMessages(10001);
            timerHandler.removeMessages(10000);
            AdCacheManager.getInstance(context).removeCache("QUANODOR2_RewardBackup_Inter_VC49");
            if (callback != null) {
                callback.onAdShown();
            }
        }

        @Override
        public void onAdDismissed() {

        }
    };
}
