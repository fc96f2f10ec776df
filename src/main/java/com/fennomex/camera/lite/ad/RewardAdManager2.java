/*
 * Loads and immediately shows a rewarded ad for a named placement through a process-wide instance,
 * reporting each stage of the ad to StatisticsEvents. loadRewardAd clears the reward flags and
 * fails fast when there is no network and nothing cached. Otherwise it lets RewardAdLoader deliver
 * an ad, which is shown at once if a listener is set. The listener's onRewardEarned fires only
 * after both the reward and the close callbacks have arrived. release drops the listener and the
 * current ad, while reset and onBackPressed also discard the shared instance so the next
 * getInstance builds a new one.
 */
package com.fennomex.camera.lite.ad;

import android.content.Context;
import android.text.TextUtils;

import com.fennomex.camera.lite.AppHelper;
import com.fennomex.camera.lite.statistics.StatisticsEvents;

import quanodor.AdCache;
import quanodor.AdConfigProvider;
import quanodor.AdError;
import quanodor.AdRecordPrefs;
import quanodor.AdRequest;
import quanodor.AppContext;
import quanodor.NetworkUtils;
import quanodor.RewardAd;
import quanodor.RewardAdLoadListener;
import quanodor.RewardAdLoader;
import quanodor.RewardInteractionListener;

public class RewardAdManager2 {

    private static final String DEFAULT_KEY = "";
    private Context context;
    private static RewardAdManager2 instance;
    private RewardAdListener listener;
    private RewardAd rewardAd;
    /**
     * rewarded and closed are set by the ad's callbacks and cleared by resetFlags on every load
     * and on reset.
     */
    private boolean rewarded;
    private boolean closed;

    /**
     * Double-checked locking creates the instance on first use and keeps only the application
     * context; the Context passed to later calls is ignored while an instance exists.
     */
    public static RewardAdManager2 getInstance(final Context c) {
        if (instance == null) {
            synchronized (RewardAdManager2.class) {
                if (instance == null) {
                    instance = new RewardAdManager2(c);
                }
            }
        }
        return instance;
    }

    private RewardAdManager2(final Context c) {
        this.context = c.getApplicationContext();
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
        releaseRewardAd();
    }

    public void saveAdKey(String placeInfo, String adKey) {
        // The ad key is stored only when the placement resolves to a position id that has nothing
        // cached yet, so an existing entry is never overwritten.
        String positionId = StarkPositionIdProp.getInstance(AppHelper.getAppContext()).getPositionId(placeInfo);
        if (TextUtils.isEmpty(positionId)) {
            // 未获取指定的广告位
            return;
        }
        if (AdCache.isCached(positionId)) {
            // 当前存在广告
            return;
        }
        AdCache.putValue(positionId, adKey);
    }

    public void loadRewardAd(String placeInfo) {
        String positionId = StarkPositionIdProp.getInstance(AppHelper.getAppContext()).getPositionId(placeInfo);
        String fallbackAdId = AdConfigProvider.getInstance().getFallbackAdId(placeInfo);
        StatisticsEvents.trackClickRich("operation_reward_ad",
                null,
                "ad_request",
                placeInfo,
                positionId,
                null,
                "reward",
                null
        );

        // Flags are cleared before loading, so a reward or close from an earlier ad cannot
        // complete this one.
        resetFlags();
        AppHelper.getCallback().onTrack("p_ads_reward");

        boolean cached = AdCache.isCached(positionId);
        // Without a network the load still goes ahead when the position id has a cached ad. Only
        // the uncached case ends here, with error 1002 to the listener and fill code 4004 to
        // statistics.
        if (!NetworkUtils.isNetworkAvailable(context) && !cached) {
            if (listener != null) {
                AdError error = new AdError("1002", "Network is unavailable");
                listener.onAdError(error);
            }
            StatisticsEvents.trackClickDeep(
                    "operation_reward_ad",
                    null,
                    "ad_fill_code",
                    placeInfo,
                    positionId,
                    null,
                    "reward",
                    null,
                    "4004"
            );
            return;
        }

        AdRequest adRequest = new AdRequest.Builder(placeInfo, positionId, fallbackAdId)
            .build();

        RewardAdLoader loader = new RewardAdLoader(context.getApplicationContext(), adRequest);
        loader.load(new RewardAdLoadListener() {
            @Override
            public void onAdLoaded(RewardAd ad) {
                // With no listener the ad is not shown. A freshly loaded ad is saved to AdCache
                // under the position id for a later call, and an ad that came from the cache is
                // left as it is.
                if (listener == null) {
                    if (!ad.isFromCache()) {
                        AdCache.saveAd(positionId, placeInfo, ad);
                    }
                    return;
                }
                StatisticsEvents.trackClickLong(
                        "operation_reward_ad",
                        null,
                        "ad_fill_code",
                        placeInfo,
                        positionId,
                        null,
                        "reward",
                        null,
                        "200",
                        ad.getRequestId()
                );
                listener.onAdLoaded();
                // rewardAd is kept so that release and reset can unhook and release it.
                rewardAd = ad;
                ad.setInteractionListener(new RewardInteractionListener() {
                    @Override
                    public void onImpression() {
                        if (listener != null) {
                            listener.onAdImpression();
                        }
                        StatisticsEvents.trackClickLong(
                                "operation_reward_ad",
                                null,
                                "ad_impression",
                                placeInfo,
                                positionId,
                                null,
                                "reward",
                                null,
                                null,
                                ad.getRequestId()
                        );
                    }

                    @Override
                    public void onClick() {
                        StatisticsEvents.trackClickLong(
                                "operation_reward_ad",
                                null,
                                "ad_click",
                                placeInfo,
                                positionId,
                                null,
                                "reward",
                                null,
                                null,
                                ad.getRequestId()
                        );
                    }

                    @Override
                    public void onClose() {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        closed = true;
                        tryNotifyReward();
                        StatisticsEvents.trackClickLong(
                                "operation_reward_ad",
                                null,
                                "ad_close",
                                placeInfo,
                                positionId,
                                null,
                                "reward",
                                null,
                                null,
                                ad.getRequestId()
                        );
                    }

                    @Override
                    public void onReward() {
                        // Before the flag is set, the session count grows by the placement's
                        // limit; the application context from AppContext is used when reset has
                        // already cleared context.
                        int limit = StarkPositionIdProp.getLimitFor(placeInfo);
                        AdRecordPrefs.addSessionNum(context == null ? AppContext.getContext() : context.getApplicationContext(), limit);
                        rewarded = true;
                        tryNotifyReward();
                        StatisticsEvents.trackClickLong(
                                "operation_reward_ad",
                                null,
                                "ad_reward",
                                placeInfo,
                                positionId,
                                null,
                                "reward",
                                null,
                                null,
                                ad.getRequestId()
                        );
                        AppHelper.getCallback().onTrack("p_ads_reward_done");
                    }
                });
                // The ad is shown as soon as it loads; there is no separate show step.
                ad.show();
            }

            @Override
            public void onLoadFailed(AdError error) {
                if (listener != null) {
                    listener.onLoadFailed(error);
                }
                StatisticsEvents.trackClickDeep(
                        "operation_reward_ad",
                        null,
                        "ad_fill_code",
                        placeInfo,
                        positionId,
                        null,
                        "reward",
                        null,
                        String.valueOf(error.code)
                );
            }
        });
    }

    public void onBackPressed(String placeInfo) {
        // 复位
        reset();
        // reset runs first, so the listener is gone and the singleton dropped before the back
        // press is tracked.
        StatisticsEvents.trackClickExtended(
                "operation_reward_ad",
                null,
                "ad_onbackpressed",
                placeInfo,
                StarkPositionIdProp.getInstance(AppHelper.getAppContext()).getPositionId(placeInfo),
                null,
                "reward");
    }

    public void reset() {
        context = null;
        // Clearing instance makes the next getInstance build a new manager.
        instance = null;
        listener = null;
        releaseRewardAd();
        resetFlags();
    }

    private void tryNotifyReward() {
        // Fires only once both callbacks have arrived, in either order: whichever of reward and
        // close comes second triggers the notification.
        if (!closed || !rewarded) {
            return;
        }
        if (listener != null) {
            listener.onRewardEarned();
        }
    }

    private void resetFlags() {
        closed = false;
        rewarded = false;
    }

    private void releaseRewardAd() {
        if (rewardAd != null) {
            // The interaction listener is cleared before the ad is released and the reference
            // dropped.
            rewardAd.setInteractionListener(null);
            rewardAd.release();
            rewardAd = null;
        }
    }

    /**
     * onAdError reports the no-network case before any request is made, and onLoadFailed reports a
     * failure from the loader.
     */
    public interface RewardAdListener {
        void onAdLoaded();
        void onLoadFailed(AdError adError);
        void onAdError(AdError adError);
        void onAdClosed();
        void onAdImpression();
        void onRewardEarned();
    }
}
