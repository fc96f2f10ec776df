/*
 * Loads native ads for one screen position into a FrameLayout and swaps each new ad view in with
 * an out/in animation. show first binds a placeholder view, then requestNativeAd starts a load
 * with a 2-second fallback timer that may take an ad from AdFactory. Filled ads stay in adList
 * until destroy, which stores unimpressed ones in AdCache and destroys the rest. refreshHandler
 * runs on the main looper: message 1 reloads and message 2 removes a view once its exit animation
 * ends. pause only blocks message-1 reloads and does not cancel ones already queued.
 */
package com.fennomex.camera.lite.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.fennomex.camera.lite.ad.widget.AdContainerView;
import com.fennomex.camera.lite.ad.widget.ShotNormalAdView;
import com.fennomex.camera.lite.statistics.StatisticsEvents;

import views.LargeAdView;
import defPackage.ShortAdLargeCardView;
import views.ShotSmallAdView;

import java.util.ArrayList;
import java.util.List;

import quanodor.AdCache;
import quanodor.AdConfigProvider;
import quanodor.AdError;
import quanodor.AdInteractionListener;
import quanodor.AdLoadListener;
import quanodor.AdLoader;
import quanodor.AdRequest;
import quanodor.NativeAdData;
import quanodor.PickAdConfig;
import quanodor.PlaceholderAd;

public class NativeAdManager {
    public interface OnAdShownListener {
        void onAdShown();
    }

    public enum AdStyle {
        SHOT_SMALL,
        SHOT_NORMAL,
        SHOT_LARGE,
        LARGE
    }

    private Context context;
    private AdStyle style;
    private FrameLayout container;
    private String adUnitId;
    private String placementId;
    private Handler refreshHandler;
    private Handler timeoutHandler;
    private boolean paused;
    private List<NativeAdData> adList;
    private boolean firstImpression = true;
    /**
     * Cleared once the placeholder is bound, so show adds a placeholder at most once per instance.
     */
    private boolean needLoad = true;
    /**
     * Read only for SHOT_LARGE views in createAdView.
     */
    private boolean placeHolderVisible = true;
    /**
     * Uptime at which the last request started; scheduleRefresh measures the refresh interval from
     * this value.
     */
    private long lastRefreshTime;
    private int adPosition;
    private OnAdShownListener listener;

    public NativeAdManager(Context context, int adPosition, String placementId, AdStyle adStyle, FrameLayout container) {
        // Both handlers use the main looper, so view changes made from their messages happen on
        // the UI thread.
        refreshHandler = new Handler(Looper.getMainLooper(), this::handleRefresh);
        timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String key = NativeAdManager.this.placementId;
                // The fallback runs only when AdCache does not accept adUnitId as a valid id. Any
                // ad that AdFactory returns for this position is then handled by the same
                // onAdLoaded path as a normal fill.
                if (!AdCache.isValidId(adUnitId)) {
                    NativeAdData ad = AdFactory.getAd(adPosition, NativeAdManager.this.placementId);
                    if (ad != null) {
                        onAdLoaded(ad);
                    }
                }
            }
        };
        this.context = context;
        this.placementId = placementId;
        this.style = adStyle;
        this.adPosition = adPosition;
        this.container = container;
        adUnitId = AdConfigProvider.getInstance(context).getAdId(this.placementId);

        adList = new ArrayList<>();
    }

    /**
     * Message 1 reloads only while the activity is alive, the container is shown and the manager
     * is not paused. Message 2 removes the old view carried in obj. Returning false lets the
     * Handler go on to its own handleMessage.
     */
    private boolean handleRefresh(Message m) {
        if (m.what == 1) {
            if (!isActivityGone() && isVisible() && !isPaused()) {
                requestNativeAd();
            }
        } else if (m.what == 2) {
            //移除上一个广告view
            if (m.obj != null && m.obj instanceof View && !isActivityGone()) {
                View oldView = (View) m.obj;
                container.removeView(oldView);
            }
        }
        return false;
    }

    public void show() {
        //全局关闭
        if (AdManager.getProvider() != null && AdManager.getProvider().isLoaded()) {
            return;
        }
        //位置开关关闭
        if (!canRequestAd()) {
            return;
        }
        //首次展示，填充占位广告views
        if (needLoad && isAdEnabled()) {
            if (context != null) {
                needLoad = false;
                bindAdView(new PlaceholderAd(null), adPosition);
            }
        }
        // show always clears the pause and requests at once, skipping the interval check that
        // scheduleRefresh applies.
        paused = false;
        requestNativeAd();
    }

    public boolean isAdEnabled() {
        PickAdConfig config = PickAdConfig.getInstance();
        return config.isNativePlaceholderEnabled(adPosition);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        // Resuming goes through scheduleRefresh, so a reload happens only once the interval since
        // the last request has passed.
        paused = false;
        scheduleRefresh();
    }

    private void requestNativeAd() {
        // The timestamp marks when the request starts, not when it fills.
        lastRefreshTime = SystemClock.uptimeMillis();
        String backupId = AdConfigProvider.getInstance().getFallbackAdId(placementId);
        AdRequest request = new AdRequest.Builder(placementId, adUnitId, backupId)
                .setTimeout(40)
                .build();
        AdLoader loader = new AdLoader(context.getApplicationContext(), request);
        loader.load(new AdLoadListener() {
            @Override
            public void onAdLoaded(NativeAdData nativeAd) {
                NativeAdManager.this.onAdLoaded(nativeAd);
                // A real fill cancels the pending fallback timer, so AdFactory is not asked as
                // well.
                timeoutHandler.removeMessages(1);
                String adType = nativeAd.isBanner() ? "banner(320*50)" : "native";
                trackEvent("ad_fill_code", "200", nativeAd.getAdId(), adType);
            }

            @Override
            public void onAdLoadFailed(AdError error) {
                // On failure, a fallback timer that is still pending is fired at once instead of
                // waiting out its 2 seconds; if it has already run, nothing more happens.
                if (timeoutHandler.hasMessages(1)) {
                    timeoutHandler.removeMessages(1);
                    timeoutHandler.sendEmptyMessage(1);
                }
                trackEvent("ad_fill_code", error == null ? null : error.code, null, "native");
            }
        });

        // Fallback timer: 2000 ms after the request, message 1 runs the AdFactory fallback unless
        // a fill has removed it first.
        timeoutHandler.sendEmptyMessageDelayed(1, 2000);
        trackEvent("ad_request", null, null, "native");
    }

    private void trackEvent(String type, String code, String unitId, String adType) {
        // Every event carries placementId and adUnitId; unitId is the filled ad's own id and code
        // is the fill result, "200" for a success.
        StatisticsEvents.trackClickLong(
                "operation_native_ad",
                null,
                type,
                placementId,
                adUnitId,
                null,
                adType,
                null,
                code,
                unitId);
    }

    private void onAdLoaded(NativeAdData ad) {
        if (adList == null) {
            // Arrived after destroy(); nothing would show or release it later.
            ad.destroy();
            return;
        }
        // Each fill stays in the list even after a newer ad replaces it on screen, so destroy can
        // store or release every one.
        adList.add(ad);

        ad.setInteractionListener(new AdInteractionListener() {
            @Override
            public void onAdImpression() {
                if (firstImpression) {
                    firstImpression = false;
                }
                String adType = ad.isBanner() ? "banner(320*50)" : "native";
                trackEvent("ad_impression", null, ad.getAdId(), adType);
            }

            @Override
            public void onAdClick() {
                String adType = ad.isBanner() ? "banner(320*50)" : "native";
                trackEvent("ad_click", null, ad.getAdId(), adType);
            }

            @Override
            public void onAdClosed() {
            }
        });

        // Each fill replaces whatever is on screen straight away; the OnAdShownListener is told
        // only after the view is bound.
        bindAdView(ad, adPosition);
        trackEvent("ad_show", null, ad.getAdId(), null);
        if (listener != null) {
            listener.onAdShown();
        }
    }

    /**
     * Example: with an interval of 30000 and the last request at uptime 100000, calls before
     * 130000 return without posting, and later calls send a reload at once. An interval of 0 turns
     * refresh off.
     */
    public void scheduleRefresh() {
        if (!canRequestAd()) {
            return;
        }
        if (!isActivityGone() && refreshHandler != null) {
            double rate = PickAdConfig.getInstance().getNativeBannerRefreshInterval(adPosition);
            if (rate == 0) {
                return;
            }
            if (SystemClock.uptimeMillis() < lastRefreshTime + rate) {
                return;
            }

            // Removing any queued reload first keeps at most one message 1 pending.
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Does nothing once the activity is gone. createAdView returns null when style matches none of
     * the four styles.
     */
    private void bindAdView(final NativeAdData ad, int position) {
        if (isActivityGone()) {
            return;
        }
        AdContainerView adView = createAdView();
        if (adView == null) {
            return;
        }
        adView.bindAd(ad, position);
        // When a view is already present, the old one animates out and the new view is added 400
        // ms later. The exit animation removes the old view on its own schedule, through message
        // 2.
        if (container.getChildCount() >= 1) {
            //animate the old view out, then add the new one
            animateOut(container);
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateIn(adView);
                }
            }, 400);
        } else {
            container.addView(adView);
        }
    }

    private void animateOut(final ViewGroup parent) {
        int childCount = parent.getChildCount();
        if (childCount <= 0) {
            return;
        }

        //remove the older ones
        if (childCount > 1) {
            parent.removeViews(0, childCount - 1);
        }
        final View view = parent.getChildAt(0);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.banner_ad_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After destroy, context is null, so this check also stops the null refreshHandler
                // from being used. Otherwise the view is hidden and its removal is posted as
                // message 2, 200 ms later.
                if (!isActivityGone()) {
                    view.setAnimation(null);
                    view.setVisibility(View.GONE);

                    animation.setAnimationListener(null);
                    Message m = refreshHandler.obtainMessage(2, view);
                    refreshHandler.sendMessageDelayed(m, 200);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);

    }

    private void animateIn(View view) {
        container.addView(view);
        Animation in = AnimationUtils.loadAnimation(context, R.anim.banner_ad_in);
        view.startAnimation(in);
    }

    private boolean canRequestAd() {
        // NativeFlowAdManager.isJuheEnabled must be true. After that, position 0 or an empty
        // placement id always passes; any other case is decided by PickAdConfig for this position.
        if (!NativeFlowAdManager.isJuheEnabled()) {
            return false;
        }
        return (adPosition == 0) || TextUtils.isEmpty(placementId) || PickAdConfig.getInstance().isAdEnabled(adPosition);
    }

    private boolean isPaused() {
        return paused;
    }

    private boolean isVisible() {
        if (isActivityGone()) {
            return false;
        }
        // isShown is true only while the container and all its ancestors are visible and attached
        // to a window.
        return container.isShown();
    }

    public void setPlaceHolderVisible(boolean visible) {
        placeHolderVisible = visible;
    }

    private AdContainerView createAdView() {
        AdContainerView adContainerView = null;
        if (style == AdStyle.SHOT_SMALL) {
            adContainerView = new ShotSmallAdView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainerView.setLayoutParams(layoutParams);
        } else if (style == AdStyle.SHOT_LARGE) {
            ShortAdLargeCardView largeCardView = new ShortAdLargeCardView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            largeCardView.setPlaceHolderVisible(placeHolderVisible);
            largeCardView.setLayoutParams(layoutParams);
            adContainerView = largeCardView;
        } else if (style == AdStyle.SHOT_NORMAL) {
            adContainerView = new ShotNormalAdView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainerView.setLayoutParams(layoutParams);
        } else if (style == AdStyle.LARGE) {
            adContainerView = new LargeAdView(context);
            adContainerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return adContainerView;
    }

    private boolean isAdUsable(NativeAdData ad) {
        return !ad.isImpressed() && !ad.isExpired() && !ad.isDestroyed();
    }

    private boolean isActivityGone() {
        // A missing context or container, as after destroy, counts as gone. Otherwise whichever of
        // the context or the container's context is an Activity is checked for finishing; with
        // neither being an Activity, the screen counts as alive.
        if (context == null || container == null) {
            return true;
        }

        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        } else if (container.getContext() instanceof Activity) {
            Activity activity = (Activity) container.getContext();
            return activity.isFinishing();
        } else {
            return false;
        }
    }

    public void destroy() {
        if (adList != null) {
            for (NativeAdData ad : adList) {
                if (ad != null) {
                    // Usable, unimpressed ads go to AdCache.store under the unit and placement ids
                    // for reuse; the rest are detached and destroyed. Setting adList to null makes
                    // any later fill destroy itself in onAdLoaded.
                    if (isAdUsable(ad)) {
                        if (!ad.isImpressed()) {
                            AdCache.store(adUnitId, placementId, ad);
                        }
                    } else {
                        ad.setInteractionListener(null);
                        ad.destroy();
                    }
                }
            }
            adList.clear();
            adList = null;
        }

        if (refreshHandler != null) {
            // Clears both queued reloads and the delayed animate-in runnables before the handler
            // is dropped.
            refreshHandler.removeCallbacksAndMessages(null);
            refreshHandler = null;
        }

        if (container != null) {
            container.removeAllViews();
            container = null;
        }

        context = null;
        placementId = null;
        style = null;

        // timeoutHandler is not nulled, because a late fill still calls removeMessages on it;
        // clearing it here stops the AdFactory fallback from delivering an ad after destroy.
        timeoutHandler.removeCallbacksAndMessages(null);
    }
}
