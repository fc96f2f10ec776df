/*
 * Brings the cached record of one purchase in line with the server's verification. sync verifies
 * only when neither local verification in IapConfig nor the product's isVerifyEnabled() is on,
 * running a one-item SequentialQuery. On success the cached product in the subscription or in-app
 * PurchaseCache is marked verified with the returned expiry time, and then the four purchase and
 * detail caches are queried again from Play; errors are dropped without any report.
 */
package quanodor;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;

import java.util.Collections;
import java.util.List;

public class PurchaseSyncer {

    private Context context;
    private CachedPurchase purchase;
    private BillingClient billingClient;

    public PurchaseSyncer(Context context, BillingClient billingClient, CachedPurchase purchase) {
        this.context = context;
        this.billingClient = billingClient;
        this.purchase = purchase;
    }

    public void sync() {
        final PurchaseRecord record = purchase.record;
        final ProductInfo item = purchase.record.product;
        ParamsBuilder params = new ParamsBuilder();

        final boolean useLocal = IapConfig.getInstance(context).isLocalVerifyEnabled();
        // The exact complement of the direct-consume condition in PurchaseConsumer.consume, so
        // sync acts only where the consumer would verify first.
        if (!useLocal && !item.isVerifyEnabled()) {
            verify(record, item, params);
        }
    }

    private void verify(final PurchaseRecord record, final ProductInfo item, ParamsBuilder paramsBuilder) {
        if (null == record || record.info == null) {
            return;
        }

        ConsumeItem consume = new ConsumeItem(item.getProductId(), record.info.getProduct);
        SequentialQuery query = new SequentialQuery();
        query.query(context, Collections.singletonList(consume), new SequentialQuery.Callback2() {
            @Override
            public void onSuccess(List<VerifyDataResult> data) {
                ProductInfo item = purchase.record.product;
                String billingType = SkuUtils.getBillingType(item.getProductType());
                // With a single item, onSuccess runs only when that item succeeded, so the list
                // has exactly one entry to read the expiry from.
                updatePurchase(billingType, item.getProductId(), true, data.get(0).getData().getExpiryTimeMillis());
                // Started after updatePurchase has returned, so the local changes are already in
                // place when these asynchronous queries begin.
                refreshInventory();
            }

            @Override
            public void onError(String skuId, BillingResult error) {
            }
        });
    }

    private void refreshInventory() {
        PurchaseQueryUtils.queryPurchasesAsync(SkuType.INAPP, billingClient, CacheManager2.getInstance(AppContext.getContext()).getInappDetailCache());
        PurchaseQueryUtils.queryPurchasesAsync(SkuType.SUBS, billingClient, CacheManager2.getInstance(AppContext.getContext()).getSubsDetailCache());
        PurchaseQueryUtils.queryPurchasesAsync(SkuType.INAPP, billingClient, CacheManager2.getInstance(AppContext.getContext()).getInappCache());
        PurchaseQueryUtils.queryPurchasesAsync(SkuType.SUBS, billingClient, CacheManager2.getInstance(AppContext.getContext()).getSubsCache());
    }

    private void updatePurchase(String billingType, String productId, boolean isVerified, long expiryTimeMillis) {
        CacheManager2 cacheMgr = CacheManager2.getInstance(context);
        final PurchaseCache cache;
        if (billingType.equals(SkuType.SUBS)) {
            cache = cacheMgr.getSubsCache();
        } else {
            cache = cacheMgr.getInappCache();
        }
        // Nothing is written when the cache holds no record for the id.
        PurchaseRecord record = cache.get(productId);
        if (record != null) {
            ProductInfo info = record.product;
            // The product object is changed in place and put back with the record's own
            // productJson and extra, so the stored entry keeps that data.
            info.setVerify(isVerified);
            info.setVerified(true);
            info.setExpiryTimeMillis(expiryTimeMillis);
            cache.put(productId, record.product, record.productJson, record.extra);
        }
    }
}
