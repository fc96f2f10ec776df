package billing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared steps of the billing tests. */
final class BillingSteps {
    private BillingSteps() {
    }

    /**
     * Runs the main looper until the condition holds: billing and IAP answers come from worker
     * threads and are posted to the main thread.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /**
     * The app keeps process-wide singletons that hold the Application of the test that made them;
     * each test starts with a new Application, so they are dropped first.
     */
    static void forgetSingletons() {
        forget(org.trade.billing.BillingClient.class, "instance");
        forget(quanodor.IapConfig.class, "sInstance");
        forget(quanodor.ProductConfig.class, "sInstance");
        forget(com.fennomex.camera.lite.ad.AdManager.class, "config");
        forget(com.fennomex.camera.lite.ad.RewardAdManager2.class, "instance");
        forget(com.fennomex.camera.lite.ad.RewardAdManager.class, "instance");
        forget(quanodor.InterstitialAdManager.class, "instance");
        try {
            Field vip = quanodor.AdFreeChecker.class.getDeclaredField("cachedVipState");
            vip.setAccessible(true);
            vip.set(quanodor.AdFreeChecker.INSTANCE, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        org.trade.billing.BillingClient.setAnswersPaidForTest(false);
        quanodor.ServerUrls.backupServerUrl = null;
        quanodor.ServerUrls.liveServerUrl = null;
    }

    /**
     * What the app's start does (StatsBootstrap.initStats, not yet joined to CameraApp): the module
     * helper knows the app and has its callback.
     */
    static void startApp() {
        forget(com.fennomex.camera.lite.AppHelper.class, "appContext");
        com.fennomex.camera.lite.AppHelper.init(org.robolectric.RuntimeEnvironment.getApplication());
        com.fennomex.camera.lite.AppHelper.setCallback(new com.fennomex.camera.lite.AppHelper.AppCallback() {
            @Override
            public String resolveText(String key) {
                return null;
            }

            @Override
            public void onCommand(int id, android.os.Bundle bundle) {
            }

            @Override
            public void onNotify(int type, android.os.Bundle bundle) {
            }

            @Override
            public void onTrack(String id) {
            }
        });
    }

    /**
     * Buys the product through BillingService as the premium page does, and waits for the answer.
     */
    static void buy(android.content.Context app, String productId) {
        com.bb.inapp.billing.api.BillingService service = new com.bb.inapp.billing.api.BillingService(app);
        java.util.List<java.util.List<com.android.billingclient.api.SkuDetails>> found = new java.util.ArrayList<>();
        service.querySkuDetails(java.util.Collections.singletonList(productId), new java.util.ArrayList<>(),
                (com.bb.inapp.billing.api.warp.SkuDetailsListener) (code, list) -> found.add(list));
        waitFor(() -> !found.isEmpty());
        java.util.List<Integer> results = new java.util.ArrayList<>();
        service.setListener((code, token, hasToken) -> results.add(code));
        for (com.android.billingclient.api.SkuDetails details : found.get(0)) {
            if (details.getSku().equals(productId)) {
                android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
                service.purchase(activity, details, new quanodor.PurchaseSource("test_a", "fullscreen", "test", null));
            }
        }
        waitFor(() -> !results.isEmpty());
    }

    /** A premium day earned by rewarded videos, that many minutes ago (as SubscribePrefs stores it). */
    static void rewardedMinutesAgo(android.content.Context app, long minutes) {
        quanodor.SpHelper.putLong("sp_subscribe", app, "key_subscribe_reward_date", System.currentTimeMillis() - minutes * 60000L);
    }

    /** ClickUtils keeps the last tap in a static field: forget it so that the next tap counts. */
    static void forgetLastClick() {
        try {
            Field f = com.fennomex.camera.lite.utils.ClickUtils.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, -1L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void forget(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
