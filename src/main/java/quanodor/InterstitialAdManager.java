/*
 * Shows interstitial ads from AdCache in two ways and records each impression so that later
 * requests respect the configured intervals. showInterstitialIfReady gates a placement through
 * canShowInterstitial, then shows a usable cached ad at once or after a loading-dialog delay.
 * showLoadingAndAd instead drives a progress dialog from progressHandler ticks and offers the
 * cached ad once, after a randomized threshold. It calls the close listener only when progress,
 * the caller's onSaveFinished and the ad side have all finished. This state lives in the
 * singleton's fields, so a second showLoadingAndAd call resets the first one's flags.
 */
package quanodor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import bolts.Task;

import com.fennomex.camera.lite.ad.AdContextHolder;
import com.fennomex.camera.lite.ad.AdManager;
import com.fennomex.camera.lite.ad.R;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.utils.ToastUtils2;

import defPackage.LoadingDialog;

import java.util.Random;
import java.util.SplittableRandom;

public class InterstitialAdManager {

    private static volatile InterstitialAdManager instance;
    private OnInterstitialCloseListener closeListener;
    private LoadingDialog loadingDialog;

    /**
     * -1 means nothing is pending; showPendingInterstitial shows the pending id and then resets
     * it.
     */
    private int pendingPlacementId = -1;

    /**
     * showLoadingAndAd sets this and dismissLoadingDialog clears it. The handler passes it to
     * showAd, whose listener falls back to AdContextHolder's context when it is null.
     */
    private Context context;//展示插屏广告时context

    //加载中逻辑
    private boolean progressComplete = false;
    private boolean saveFinished = false;//the save behind the loading screen is done
    private boolean adFinished = false;//广告已经结束
    private boolean adRequested = false;//广告确认已请求
    private boolean homeKeyPressed;//是否点击了home键
    private boolean loadingActive = true;  //loading进度条是否仍然有效
    private boolean shouldShowLoading;//是否应该展示loading
    private long loadStartTime;//开始loading时间

    //加载中配置属性
    private final int tickIntervalMs = 50;   //进度条每跳一次的时间
    private long loadingDurationMs = 2000;//加载动画总时长
    private final int minLoadingMs = 800; //最短时间
    private long loadingThresholdMs;      //广告请求阈值


    /**
     * Runs one tick every tickIntervalMs while a showLoadingAndAd flow is active. Progress is
     * measured from loadStartTime plus minLoadingMs, so it stays at or below 0 for the first 800
     * ms. With loadingDurationMs of 2000, a tick 1800 ms after the start gives (1800-800)*100/2000
     * = 50, and the value is capped at 99.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long currentTimeMillis = System.currentTimeMillis();
            long loadTime = currentTimeMillis - loadStartTime - minLoadingMs;
            int i = (int) (100 * loadTime / loadingDurationMs);
            if (i > 99) {
                i = 99;
            }
            if (loadingDialog != null) {
                loadingDialog.setProgress(i);
            }
            // Recomputed on each tick; the ad branch below can force it to true.
            progressComplete = loadTime >= loadingDurationMs;

            // loadingActive limits this branch to at most once per flow, because the first tick
            // whose loadTime reaches loadingThresholdMs clears it.
            if (loadingActive && loadTime >= loadingThresholdMs) {
                loadingActive = false;
                // Skipped when canPreloadInterstitial failed or a home press was seen. In that
                // case the flow ends through the completion path below once progress completes.
                if (shouldShowLoading && !homeKeyPressed) {
                    String placement = AdPlacement.getPlacementId(placementId);
                    String adTag = AdConfigProvider.getInstance(context).getAdId(placement);
                    InterstitialAd ad = AdCache.getAd(placement, adTag);

                    String adRequestCode = "-1";
                    boolean isNewAdLoading = false;
                    // With a usable cached ad, progress is marked complete and the ad is shown in
                    // the indirect mode, so its onAdClose sets adFinished and calls
                    // tryFinishLoading. Without one, the ad side is marked finished right away.
                    if (ad != null && isAdUsable(ad)) {
                        isNewAdLoading = true;
                        adRequestCode = "200";
                        adRequested = true;
                        progressComplete = true;
                        showAd(context, ad, placementId, !isNewAdLoading);
                    } else {
                        adRequested = true;
                        adFinished = true;
                    }
                    StatisticsEvents.trackClickLong("operation_inter_ad", null, "ad_request", placement, adTag, null, "inter", null, adRequestCode, null);
                    StatisticsEvents.trackClickLong("operation_inter_ad", null, "ad_fill_code", placement, adTag, null, "inter", null, adRequestCode, null);
                    // Ticking stops once the ad is shown; the ad's close callback then ends the
                    // flow.
                    if (isNewAdLoading) {
                        return;
                    }
                }

            }
            // Not complete yet, so the next tick is scheduled 50 ms later.
            if (!progressComplete) {
                progressHandler.sendEmptyMessageDelayed(0, tickIntervalMs);
                return;
            }

            // Reached only after progress completes. tryFinishLoading still needs saveFinished,
            // which only onSaveFinished sets.
            adRequested = true;
            adFinished = true;
            tryFinishLoading(false);
        }
    };

    /**
     * Sets homeKeyPressed on ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey. That flag skips the
     * threshold ad and holds back tryFinishLoading until tryFinishLoading(true) runs.
     */
    public class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取到事件的名字
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // 获取到开关事件的内容
                String type = intent.getStringExtra("reason");
                //用于区分按下了Home键
                if (TextUtils.equals(type, "homekey")) {
                    //home事件
                    homeKeyPressed = true;
                }
            }
        }
    }

    /**
     * The receiver is an inner class tied to this manager. Callers must register and unregister
     * the same object.
     */
    public HomeKeyReceiver createHomeKeyReceiver() {
        return new HomeKeyReceiver();
    }

    public void registerHomeKeyReceiver(Context context, HomeKeyReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Ignores null arguments; the receiver passed here must be the one that was registered.
     */
    public void unregisterHomeKeyReceiver(Context context, HomeKeyReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
    }

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fills AdCache ahead of time with the configured ad id and its fallback id. Nothing is loaded
     * when the provider's isLoaded() returns true or the placement's request interval hasn't
     * passed.
     */
    public void preloadInterstitial(Context context, int placementId) {
        String placement = AdPlacement.getPlacementId(placementId);
        String adTag = AdConfigProvider.getInstance(context).getAdId(placement);


        boolean isPro = AdManager.getProvider().isLoaded();
        if (isPro) {
            return;
        }
        if (!AdPlacement.isPlacementDue(context, placementId)) {
            return;
        }
        AdCache.preload(adTag, AdConfigProvider.getInstance().getFallbackAdId(placement));
        StatisticsEvents.trackClickLong("operation_inter_ad", null, "ad_pre_load", placement, adTag, null, "inter", null, null, null);
    }

    /**
     * Dismisses any loading dialog, which also clears context. It then runs a pending placement,
     * if one is set, through the normal gated path and resets the pending id whether or not an ad
     * shows.
     */
    public void showPendingInterstitial(Activity activity) {
        dismissLoadingDialog();

        if (pendingPlacementId != -1) {
            showInterstitialIfReady(activity, pendingPlacementId);
            pendingPlacementId = -1;
        }
    }

    /**
     * Returns false at the first gate that fails. The gates are: isLoaded() is true, the placement
     * is disabled, or less than the global interval (default 60 s) has passed since the last time
     * onAdImpression saved. Further gates are less than the placement's safety period (default 3
     * s) since AdRecordPrefs' history time, and less than its request interval (default 180 s)
     * since its daily record.
     */
    private boolean canShowInterstitial(int placementId, Context context) {
        PickAdConfig adConfig = PickAdConfig.getInstance();
        boolean isPro = AdManager.getProvider().isLoaded();
        if (isPro) {
            return false;
        }
        if (!adConfig.isAdEnabled(placementId)) {
            return false;
        }
        //插屏广告全局间隔
        long interstitialGlobalInterval = adConfig.getInterstitialGlobalInterval();
        long lastTime = AdRecordPrefs.getLastTime(context);
        if (System.currentTimeMillis() - lastTime < interstitialGlobalInterval) {
            return false;
        }
        //上次点击时间
        long clickTime = AdRecordPrefs.getHistoryTime(context);
        long safetyPeriod = adConfig.getSafetyPeriod(placementId);
        if (System.currentTimeMillis() - clickTime < safetyPeriod) {
            return false;
        }

        long interval = adConfig.getRequestInterval(placementId);
        long dailyRecordKey = AdRecordPrefs.readLong(context, placementId + AdRecordPrefs.keyDailyRecord, 0L);
        // The same Math.abs distance test as AdPlacement.isPlacementDue, negated.
        if (Math.abs(System.currentTimeMillis() - dailyRecordKey) < interval) {
            return false;
        }
        return true;
    }

    /**
     * Shows only an ad that is unexpired, not destroyed and not yet displayed. Once the gates
     * pass, both statistics events are sent even when no usable ad is cached, with code -1 in that
     * case.
     */
    public void showInterstitialIfReady(Activity activity, int placementId) {
        if (!canShowInterstitial(placementId, activity)) {
            return;
        }
        String placement = AdPlacement.getPlacementId(placementId);
        String adTag = AdConfigProvider.getInstance(activity).getAdId(placement);

        InterstitialAd ad = AdCache.getAd(placement, adTag);

        String adRequestCode = "-1";
        if (ad != null && isAdUsable(ad)) {
            adRequestCode = "200";
            // With first-show loading on, the dialog appears first and the ad follows after
            // getLoadingWaitingTime ms (1000 to 10000, default 2000). The posted runnable keeps
            // the activity and the ad until it runs.
            if (PickAdConfig.getInstance().isFirstShowLoadingEnabled(placementId)) {
                loadingDialog = new LoadingDialog(activity);
                DialogHelper.show(loadingDialog);
                long loadingWaitingTime = PickAdConfig.getInstance().getLoadingWaitingTime(placementId);
                InterstitialAdManager interstitialAdManager = InterstitialAdManager.this;
                new Handler().postDelayed(() -> interstitialAdManager.showAdAfterDelay(activity, ad, placementId), loadingWaitingTime);
            } else {
                showAd(activity, ad, placementId, true);
            }
        }
        StatisticsEvents.trackClickLong("operation_inter_ad", null, "ad_request", placement, adTag, null, "inter", null, adRequestCode, ad != null ? ad.getAdSource() : null);
        StatisticsEvents.trackClickLong("operation_inter_ad", null, "ad_fill_code", placement, adTag, null, "inter", null, adRequestCode, ad != null ? ad.getAdSource() : null);
    }

    private void showAdAfterDelay(Activity activity, InterstitialAd ad, int placementId) {
        showAd(activity, ad, placementId, true);
    }

    /**
     * Clears context as well as the dialog; showLoadingAndAd sets both again.
     */
    private void dismissLoadingDialog() {
        context = null;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public interface OnInterstitialCloseListener {
        void onInterstitialAdClose();
    }

    /**
     * A true argument marks a return-from-home call: it does nothing unless the receiver saw a
     * home press, and otherwise clears that flag so the check below can pass. The dialog and
     * listener are released only when all four completion flags are set. The listener is nulled
     * after it is called, so it fires once.
     */
    public void tryFinishLoading(boolean isHomeClicked) {
        if (isHomeClicked && !homeKeyPressed) {
            return;
        }
        if (isHomeClicked) {
            homeKeyPressed = false;
        }
        //进度条提前走完，并且广告已经出现也结束了，就按照取消定义来判断
        if (progressComplete && saveFinished && adRequested && adFinished && !homeKeyPressed) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (closeListener != null) {
                closeListener.onInterstitialAdClose();
                closeListener = null;
            }
        }
    }


    /**
     * Every completion flag is reset after the dialog is shown and before the first tick is
     * scheduled, so the handler never reads a previous flow's values.
     */
    public void showLoadingAndAd(Context context, String title, Bitmap bitmap, int placementId, OnInterstitialCloseListener listener) {
        closeListener = listener;
        this.context = context;
        this.placementId = placementId;
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setLoadingText(title);
        loadingDialog.setProgress(0);
        // Any dismissal, including the one in tryFinishLoading, reaches onLoadingDialogDismissed.
        // Both paths null closeListener after calling it, so it is not called twice.
        loadingDialog.setOnDismissListener(di -> onLoadingDialogDismissed(di));
        DialogHelper.show(loadingDialog);

        //复原标志为
        homeKeyPressed = false;
        progressComplete = false;
        saveFinished = false;
        adFinished = false;
        adRequested = false;

        //设置动画总时长，和是否展示广告阈值
        loadingDurationMs = PickAdConfig.getInstance().getLoadingWaitingTime(placementId);
        // The threshold lies 20 to 39 percent of the way from minLoadingMs to the total duration.
        // With 2000 ms and a pick of 30, it is 800 + 1200*30/100 = 1160. The handler compares it
        // with loadTime, which already subtracts minLoadingMs, so this example is reached 1960 ms
        // after loadStartTime.
        loadingThresholdMs = minLoadingMs + (loadingDurationMs - minLoadingMs) * pickLoadingThresholdPercent() / 100L;

        loadStartTime = System.currentTimeMillis();
        // Unlike canShowInterstitial, this gate has no safety-period check. When it fails, the ad
        // side is marked finished, so only progress and the save remain.
        shouldShowLoading = canPreloadInterstitial(placementId, context);
        if (!shouldShowLoading) {
            adFinished = true;
            adRequested = true;
        }

        loadingActive = true;
        progressHandler.sendEmptyMessageDelayed(0, tickIntervalMs);
    }

    /**
     * The placement of the current loading flow, which progressHandler reads.
     */
    private int placementId;

    private void onLoadingDialogDismissed(DialogInterface di) {
        if (closeListener != null) {
            closeListener.onInterstitialAdClose();
            closeListener = null;
        }
    }

    /**
     * Returns 20 to 39 inclusive. SplittableRandom needs API level 24 (N), so older devices use
     * Random.
     */
    private int pickLoadingThresholdPercent() {
        int randomPercent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            randomPercent = new SplittableRandom().nextInt(20);
        } else {
            randomPercent = new Random().nextInt(20);
        }
        return 20 + randomPercent;
    }

    private boolean canPreloadInterstitial(int placementId, Context context) {
        PickAdConfig adConfig = PickAdConfig.getInstance();
        if (AdManager.getProvider().isLoaded()) {
            return false;
        }
        if (!adConfig.isAdEnabled(placementId)) {
            return false;
        }

        long interstitialGlobalInterval = adConfig.getInterstitialGlobalInterval();
        long lastTime = AdRecordPrefs.getLastTime(context);
        if (System.currentTimeMillis() - lastTime < interstitialGlobalInterval) {
            return false;
        }
        long interval = adConfig.getRequestInterval(placementId);
        long dailyRecordKey = AdRecordPrefs.readLong(context, placementId + AdRecordPrefs.keyDailyRecord, 0L);
        if (Math.abs(System.currentTimeMillis() - dailyRecordKey) < interval) {
            return false;
        }
        return true;
    }

    // The save behind the loading screen is done (saved false: it failed).
    public void onSaveFinished(boolean saved) {
        // Either outcome counts as finished. If progress and the ad side are already done, the
        // flow ends here.
        saveFinished = true;
        tryFinishLoading(false);
    }


    /**
     * Attaches a listener, logs ad_show and shows the ad on the main thread. isShowDirectly true
     * comes from showInterstitialIfReady: there the impression and the close just dismiss the
     * dialog. False comes from the loading flow: the impression shows the saving_background toast,
     * and the close sets adFinished and retries tryFinishLoading.
     */
    private void showAd(Context context, InterstitialAd ad, int placementId, boolean isShowDirectly) {
        ad.setAdEventListener(new AdEventListener() {
            @Override
            public void onAdImpression() {
                // A null context falls back to AdContextHolder's context for prefs, ad ids and
                // toasts.
                if (context == null) {
                    // Records the show under the id plus keyShowCount and keyDailyRecord. The
                    // daily-record key is the one the request-interval checks read back as a time.
                    AdRecordPrefs.recordShow(AdContextHolder.getContext(), (placementId + AdRecordPrefs.keyShowCount), placementId + AdRecordPrefs.keyDailyRecord);
                } else {
                    AdRecordPrefs.recordShow(context, (placementId + AdRecordPrefs.keyShowCount), placementId + AdRecordPrefs.keyDailyRecord);
                }
                if (context == null) {
                    // The time saved here is what the global-interval gates compare against.
                    AdRecordPrefs.saveLastTime(AdContextHolder.getContext());
                } else {
                    AdRecordPrefs.saveLastTime(context);
                }

                String placement = AdPlacement.getPlacementId(placementId);
                String key;
                if (context == null) {
                    key = AdConfigProvider.getInstance(AdContextHolder.getContext()).getAdId(placement);
                } else {
                    key = AdConfigProvider.getInstance(context).getAdId(placement);
                }

                StatisticsEvents.trackClickLong("operation_inter_ad", null, "ad_impression", placement, key, null, "inter", null, null, ad.getAdSource());
                if (isShowDirectly) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } else {
                    if (context == null) {
                        ToastUtils2.show(AdContextHolder.getContext(), R.string.saving_background);
                    } else {
                        ToastUtils2.show(context, R.string.saving_background);
                    }
                    setLoadingDialogCancelable(true);
                }
            }

            @Override
            public void onAdClick() {
                String placement = AdPlacement.getPlacementId(placementId);

                String key;
                if (context == null) {
                    key = AdConfigProvider.getInstance(AdContextHolder.getContext()).getAdId(placement);
                } else {
                    key = AdConfigProvider.getInstance(context).getAdId(placement);
                }
                StatisticsEvents.trackClickLong("operation_inter_ad", null, "ad_click", placement, key, null, "inter", null, null, ad.getAdSource());
            }

            @Override
            public void onAdClose() {
                // The listener is detached and the ad destroyed so that isAdUsable rejects this
                // instance if AdCache returns it again.
                ad.setAdEventListener(null);
                ad.destroy();
                if (isShowDirectly) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } else {
                    // After this, the dialog can't be cancelled and its dismissal no longer calls
                    // closeListener. tryFinishLoading is then what ends the flow.
                    if (loadingDialog != null) {
                        loadingDialog.setCancelable(false);
                        loadingDialog.setOnDismissListener(null);
                    }
                    InterstitialAdManager.this.adFinished = true;
                    tryFinishLoading(false);
                }
                String placement = AdPlacement.getPlacementId(placementId);
                String key;
                if (context == null) {
                    key = AdConfigProvider.getInstance(AdContextHolder.getContext()).getAdId(placement);
                } else {
                    key = AdConfigProvider.getInstance(context).getAdId(placement);
                }
                StatisticsEvents.trackClickLong("operation_inter_ad", null, "ad_close", placement, key, null, "inter", null, null, ad.getAdSource());
            }
        });

        String placement = AdPlacement.getPlacementId(placementId);

        String key = AdConfigProvider.getInstance(context).getAdId(placement);

        StatisticsEvents.trackClickLong("operation_inter_ad", null, "ad_show", placement, key, null, "inter", null, null, ad.getAdSource());

        // On the main looper the ad is shown synchronously. From other threads the show runs via
        // displayAd on the Bolts UI-thread executor.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ad.show();
            setLoadingDialogCancelable(isShowDirectly);
        } else {
            // 非主线程时切到UI线程显示
            Task.call(() -> displayAd(ad, isShowDirectly), Task.UI_THREAD_EXECUTOR);
        }
    }

    private Void displayAd(InterstitialAd ad, boolean isShowDirectly) throws Exception{
        ad.show();
        setLoadingDialogCancelable(isShowDirectly);
        return null;
    }

    private void setLoadingDialogCancelable(boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(true);
        }
    }


    /**
     * Each show path checks this before calling showAd.
     */
    private boolean isAdUsable(InterstitialAd ad) {
        return !ad.isExpired() && !ad.isDestroyed() && !(ad.isDisplayed());
    }

}
