/*
 * Restores purchases by verifying items with the server, matching the verified ids against Play
 * purchase history and the server product list, and saving the matches into a PurchaseCache.
 * restore keeps the callback and the already cached purchases in fields, runs a SequentialQuery
 * over the items and on success calls restoreFromServer, which fetches the product list through
 * EntitlementFetcher. When a stage fails but cached purchases exist, those are returned as success
 * instead of the error. Each stage is reported to RestoreReporter with the given
 * SubscriptionRequest.
 */
package quanodor;

import android.content.Context;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class RestoreManager {
    private Context context;
    private String appId;
    private PurchaseCache cache;
    private PurchaseHistoryCallback listener;
    private List<CachedPurchase> restoredPurchases;
    private SubscriptionRequest logger;

    public RestoreManager(Context context, String appId, PurchaseCache cache, SubscriptionRequest logger) {
        this.context = context;
        this.appId = appId;
        this.cache = cache;
        this.logger = logger;
    }

    public void restore(final List<PurchaseHistoryRecord> records, List<ConsumeItem> items,
                        final List<CachedPurchase> cachedPurchases, final PurchaseHistoryCallback callback) {
        // Kept in fields because restoreFromServer's callback reads them later; a second restore
        // on the same manager replaces them.
        listener = callback;
        restoredPurchases = cachedPurchases;

        RestoreReporter.reportRestoreVerify(logger);

        SequentialQuery fetcher = new SequentialQuery();
        fetcher.query(context, items, new SequentialQuery.Callback2() {
            @Override
            public void onSuccess(List<VerifyDataResult> resultList) {
                restoreFromServer(context, appId, records, resultList);
            }

            // SequentialQuery calls this only when the last item fails, so failures of earlier
            // items never reach here.
            @Override
            public void onError(String skuId, BillingResult error) {
                RestoreReporter.reportRestoreVerifyResult(logger, error);
                if (cachedPurchases != null && cachedPurchases.size() > 0) {
                    callback.onSuccess(cachedPurchases);
                } else {
                    notifyError(error);
                }
            }
        });

    }

    private void restoreFromServer(Context context, String appId, final List<PurchaseHistoryRecord> records,
                                   final List<VerifyDataResult> verifyResults) {
        // appId is passed as the fetcher's tag, and the billing type is the empty string.
        EntitlementFetcher restoreFetcher = new EntitlementFetcher(context, appId);
        restoreFetcher.fetch("", new EntitlementFetcher.EntitlementCallback() {
            @Override
            public void onSuccess(List<ProductInfo> items) {
                RestoreReporter.reportRestoreVerifyResult(logger, new BillingResult(200, "restore success"));
                // The matches are written to the cache before the cached purchases are appended,
                // so those are returned but not written again.
                List<CachedPurchase> outMap = matchPurchases(items, records, verifyResults);
                applyPurchases(outMap);
                if (listener != null) {
                    if (restoredPurchases != null && restoredPurchases.size() > 0) {
                        outMap.addAll(restoredPurchases);
                    }
                    listener.onSuccess(outMap);
                }
            }

            @Override
            public void onError(BillingResult error) {
                RestoreReporter.reportRestoreVerifyResult(logger, error);
                if (listener != null) {
                    if (restoredPurchases != null && restoredPurchases.size() > 0) {
                        listener.onSuccess(restoredPurchases);
                        return;
                    }
                    listener.onError(error);
                }
            }
        });
    }

    private List<CachedPurchase> matchPurchases(List<ProductInfo> items, List<PurchaseHistoryRecord> records,
                                                List<VerifyDataResult> verifyResults) {
        List<CachedPurchase> outMap = new ArrayList<>();
        for (VerifyDataResult item : verifyResults) {
            // Only codes 1 and 5002 count as verified, the same pair ProductQuery accepts; a
            // result with any other code is skipped.
            if (item.getCode() == 1 || item.getCode() == 5002) {
                CachedPurchase purchaseEntry = toPurchase(item.getData(), items, records);
                if (purchaseEntry != null) {
                    outMap.add(purchaseEntry);
                }
            }
        }
        return outMap;
    }

    private CachedPurchase toPurchase(VerifyData verifyData, List<ProductInfo> items, List<PurchaseHistoryRecord> records) {
        String skuId = verifyData.getProductId();
        PurchaseHistoryRecord record = findHistory(skuId, records);

        // The product may be missing; its expiry is then not set and the record below is built
        // with a null product.
        ProductInfo item = findProduct(skuId, items);
        if (item != null) {
            item.setExpiryTimeMillis(verifyData.getExpiryTimeMillis());
        }

        // Without a matching history record nothing is restored for this id.
        if (record != null) {
            PurchaseRecord value = new PurchaseRecord(item, record.getOriginalJson(), record.getSignature());
            return new CachedPurchase(value);
        }

        return null;
    }

    private ProductInfo findProduct(String productId, List<ProductInfo> items) {
        for (ProductInfo item: items) {
            if (item.getProductId().equals(productId)) {
                return item;
            }
        }
        return null;
    }

    private PurchaseHistoryRecord findHistory(String productId, List<PurchaseHistoryRecord> records) {
        // Compares only the first SKU of each record and returns the first match.
        for (PurchaseHistoryRecord item: records) {
            if (item.getSkus().get(0).equals(productId)) {
                return item;
            }
        }
        return null;
    }

    private void applyPurchases(List<CachedPurchase> outMap) {
        // Each entry is stored under its key with its product, JSON and extra.
        for (CachedPurchase item: outMap) {
            PurchaseRecord purchase = item.record;
            cache.put(item.key, purchase.product, purchase.productJson, purchase.extra);
        }
    }

    private void notifyError(BillingResult error) {
        if (listener != null) {
            listener.onError(error);
        }
    }
}
