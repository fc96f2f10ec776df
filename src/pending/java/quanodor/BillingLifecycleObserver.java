/*
 * Lazily created singleton that, once registered on the Application, refreshes purchase caches
 * whenever any activity resumes. register must run first: it stores the BillingClient and installs
 * the callbacks a single time. Each resume then starts four asynchronous PurchaseQueryUtils
 * queries, for in-app and subscription purchases into both the primary and secondary cache sets
 * from CacheManager2. The remaining lifecycle callbacks do nothing.
 */
package quanodor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;

public class BillingLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    private BillingClient billingClient;
    /**
     * Set once by register and never cleared, so later register calls return early.
     */
    private boolean registered;
    private static volatile BillingLifecycleObserver
            sInstance;

    public static BillingLifecycleObserver getInstance() {
        if (null == sInstance) {
            synchronized (BillingLifecycleObserver.class) {
                if (null == sInstance) {
                    sInstance = new BillingLifecycleObserver();
                }
            }
        }
        return sInstance;
    }

    private BillingLifecycleObserver() {

    }

    /**
     * Can replace the client after registration; the next resume queries with whichever client is
     * set.
     */
    public void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Two SKU types times two cache sets; the same four queries run on every resume, not only
        // the first.
        PurchaseQueryUtils.queryPurchasesAsync(BillingClient.SkuType.INAPP, billingClient, CacheManager2.getInstance(AppContext.getContext())
                .getPrimaryInappCache());
        PurchaseQueryUtils.queryPurchasesAsync(BillingClient.SkuType.SUBS, billingClient, CacheManager2.getInstance(AppContext.getContext()).getPrimarySubsCache());
        PurchaseQueryUtils.queryPurchasesAsync(BillingClient.SkuType.INAPP, billingClient, CacheManager2.getInstance(AppContext.getContext())
                .getSecondaryInappCache());
        PurchaseQueryUtils.queryPurchasesAsync(BillingClient.SkuType.SUBS, billingClient, CacheManager2.getInstance(AppContext.getContext()).getSecondarySubsCache());
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static void register(BillingClient billingClient) {
        BillingLifecycleObserver billingLifecycleObserver = getInstance();
        // A repeat call returns here, so a different BillingClient passed later is ignored.
        if (billingLifecycleObserver.registered)
            return;
        billingLifecycleObserver.registered = true;

        Application application = AppContext.getApplication();
        // The client is stored before registering, so the first resume callback already has it.
        billingLifecycleObserver.setBillingClient(billingClient);
        application.registerActivityLifecycleCallbacks(billingLifecycleObserver);
    }
}
