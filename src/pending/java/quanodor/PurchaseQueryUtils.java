/*
 * Queries the billing client's cached purchases of one type. It can return the first purchase
 * directly, or refresh in the background the entries already held in a PurchaseCache.
 */
package quanodor;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 通用从 BillingClient 查Purchase的Util
 */
public class PurchaseQueryUtils {
    /**
     * Returns null when the client is missing or not ready, when the response code is not 0 (OK),
     * or when the list is null or empty. Otherwise it returns only the first purchase.
     */
    public static Purchase queryPurchase(BillingClient billingClient, String type) {
        if (billingClient == null || !billingClient.isReady()) {
            return null;
        }
        Purchase.PurchasesResult r = billingClient.queryPurchases(type);
        if (r.getResponseCode() != 0 || r.getPurchasesList() == null || r.getPurchasesList().size() <= 0) {
            return null;
        }
        return r.getPurchasesList().get(0);
    }

    /**
     * Returns without calling the cache when the client is missing or not ready. On the background
     * thread, a failed or empty query triggers onQueryEmpty. Otherwise each purchase's first SKU
     * is used as the lookup key, and only purchases that already have a cached record are updated,
     * with the stored product and the purchase signature.
     */
    public static void queryPurchasesAsync(final String type, final BillingClient billingClient, final PurchaseCache cache) {
        if (billingClient == null || !billingClient.isReady()) {
            return;
        }
        BackgroundExecutor.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult r = billingClient.queryPurchases(type);
                if (r.getResponseCode() != 0 || r.getPurchasesList() == null || r.getPurchasesList().size() <= 0) {
                    cache.onQueryEmpty();
                } else {
                    List<Purchase> list = r.getPurchasesList();
                    for (Purchase purchase : list) {
                        String token = purchase.getSkus().get(0);
                        PurchaseRecord record = cache.findRecord(token);
                        if (record != null) {
                            cache.updatePurchase(token, record.product, purchase, purchase.getSignature());
                        }
                    }
                }
            }
        });
    }
}
