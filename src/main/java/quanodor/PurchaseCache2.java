/*
 * Keeps, per SKU, the Play purchases that match a list of known product details, in separate maps
 * for subscriptions and for everything else. queryPurchases asks a ready BillingClient for the
 * purchases of one type on BackgroundExecutor.executor and, when the answer is code 0 with a
 * non-empty list, cachePurchases matches each product's SKU against the first SKU of each
 * purchase. The instance is a lazily created singleton shared by all callers.
 */
package quanodor;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseCache2 {

    private static volatile PurchaseCache2 instance;
    private Map<String, Purchase> purchases;
    private Map<String, Purchase> subsPurchases;

    private PurchaseCache2() {
        purchases = new HashMap<>();
        subsPurchases = new HashMap<>();
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from both creating one.
     */
    public static PurchaseCache2 getInstance() {
        if (instance == null) {
            synchronized (PurchaseCache2.class) {
                if (instance == null) {
                    instance = new PurchaseCache2();
                }
            }
        }
        return instance;
    }

    public void queryPurchases(final BillingClient client, final String type, final List<ProductDetail> items) {
        // Returns silently when there is no ready client; nothing is cached and there is no
        // callback to report it.
        if (client == null || !client.isReady()) {
            return;
        }

        BackgroundExecutor.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on BackgroundExecutor.executor, so the maps are filled some time after
                // queryPurchases has returned.
                final Purchase.PurchasesResult result = client.queryPurchases(type);
                final int code = result.getResponseCode();
                // Any non-zero response code leaves the cache unchanged.
                if (code != 0) {
                    return;
                }

                final List<Purchase> list = result.getPurchasesList();
                if (list != null && list.size() > 0) {
                    cachePurchases(type, list, items);
                }
            }
        });

    }

    private void cachePurchases(String type, final List<Purchase> purchases, final List<ProductDetail> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        // Iterates over a copy so that changes the caller makes to items while this runs in the
        // background do not disturb the loop.
        final List<ProductDetail> dataCopy = new ArrayList<>(items);
        for (ProductDetail productInfo : dataCopy) {
            if (productInfo != null && productInfo.getSkuDetails() != null) {
                final String skuId = productInfo.getSkuDetails().getSku();
                Purchase purchase = findPurchase(purchases, productInfo.getSkuDetails().getSku());
                if (purchase != null) {
                    // Type SUBS goes to the subscription map and every other type to the in-app
                    // map.
                    if (SkuType.SUBS.equals(type)) {
                        putSubsPurchase(skuId, purchase);
                    } else {
                        putPurchase(skuId, purchase);
                    }
                }
            }
        }
    }

    /**
     * Matches only on each purchase's first SKU and returns the first purchase that matches; a
     * purchase with SKUs a and b is found for a but not for b.
     */
    private Purchase findPurchase(List<Purchase> purchases, String skuId) {
        if (purchases == null || purchases.size() <= 0 || TextUtils.isEmpty(skuId)) {
            return null;
        }

        for (Purchase purchase : purchases) {
            if (purchase.getSkus().get(0).equals(skuId)) {
                return purchase;
            }
        }
        return null;
    }

    public void putPurchase(String skuId, Purchase purchase) {
        purchases.put(skuId, purchase);
    }

    public void putSubsPurchase(String skuId, Purchase purchase) {
        subsPurchases.put(skuId, purchase);
    }

}
