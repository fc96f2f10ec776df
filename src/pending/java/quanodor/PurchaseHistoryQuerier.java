/*
 * Restores purchases from Google Play history for one SKU type. What is still owned is sorted into
 * subscriptions to return and in-app items to pass on. queryHistory opens a restore report and
 * starts the async history query. HistoryListener then moves to BackgroundExecutor, checks both
 * the history response and the queryPurchases result, and matches each history record to an owned
 * purchase by first SKU. Failures reach the callback on the main thread through dispatchResult. A
 * subscription-only result calls onSuccess from the background thread, and any in-app item sends
 * the work to RestoreManager.
 */
package quanodor;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHistoryQuerier extends BasePurchaseDelegate {
    private BillingClient billingClient;
    private SubscriptionRequest resultHolder;

    public PurchaseHistoryQuerier(Context context, BillingClient client) {
        super(context);
        billingClient = client;
    }

    public void queryHistory(final String skuType, final PurchaseCache cache, final PurchaseHistoryCallback callback) {
        // The holder is passed to the listener as an argument, so a later call that overwrites
        // this field does not change an earlier listener's reports.
        resultHolder = RestoreReporter.startRestore();
        if (billingClient == null || !billingClient.isReady()) {
            // With no callback, the not-ready case is neither reported nor signalled.
            if (callback != null) {
                BillingResult notInit = new BillingResult(BillingErrorCode.BILLING_CLIENT_NOT_INIT);
                RestoreReporter.reportRestoreResult(resultHolder, notInit);
                callback.onFailure(notInit);
            }
            return;
        }
        billingClient.queryPurchaseHistoryAsync(skuType, new HistoryListener(getContext(), billingClient, skuType, cache, callback, resultHolder));
    }

    private static class HistoryListener implements com.android.billingclient.api.PurchaseHistoryResponseListener {
        private BillingClient billingClient;
        private String skuType;
        private PurchaseCache cache;
        private Context context;
        private PurchaseHistoryCallback callback;
        private SubscriptionRequest resultHolder;

        public HistoryListener(Context context, BillingClient client, String skuType, PurchaseCache cache, PurchaseHistoryCallback callback, SubscriptionRequest resultHolder) {
            this.context = context;
            billingClient = client;
            this.skuType = skuType;
            this.callback = callback;
            this.cache = cache;
            this.resultHolder = resultHolder;
        }

        @Override
        public void onPurchaseHistoryResponse(final com.android.billingclient.api.BillingResult billingResult, final List<PurchaseHistoryRecord> list) {
            BackgroundExecutor.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (billingClient == null || !billingClient.isReady()) {
                        BillingResult notInit = new BillingResult(BillingErrorCode.BILLING_CLIENT_NOT_INIT);
                        RestoreReporter.reportRestoreResult(resultHolder, notInit);
                        dispatchResult(notInit);
                        return;
                    }
                    // queryPurchases returns the owned purchases directly, and both its code and
                    // the history code must be OK. A failure of either is reported with the
                    // history response's code and message.
                    Purchase.PurchasesResult allPurchases = billingClient.queryPurchases(skuType);
                    int code = billingResult.getResponseCode();
                    if (code != BillingClient.BillingResponseCode.OK || allPurchases.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        BillingResult result = new BillingResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                        RestoreReporter.reportRestoreResult(resultHolder, result);
                        dispatchResult(result);
                        return;
                    }
                    // An empty history is a failure, PURCHASE_CACHE_NULL, not an empty success.
                    if (list == null || list.size() == 0) {
                        BillingResult cacheNull = new BillingResult(BillingErrorCode.PURCHASE_CACHE_NULL);
                        RestoreReporter.reportRestoreResult(resultHolder, cacheNull);
                        dispatchResult(cacheNull);
                        return;
                    }
                    List<Purchase> ownedPurchases = allPurchases.getPurchasesList();
                    List<CachedPurchase> restoreList = new ArrayList<>();
                    List<ConsumeItem> consumeList = new ArrayList<>();
                    for (PurchaseHistoryRecord record : list) {
                        if (record == null) {
                            continue;
                        }
                        // Only history records whose first SKU matches an owned purchase in state
                        // PURCHASED are kept.
                        Purchase purchase = findMatchingPurchase(ownedPurchases, record.getSkus().get(0));
                        if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        ProductDetail subsDetail = ProductJsonBuilder.getInstance().getSubsDetail(skuType, record.getSkus().get(0));
                        ProductDetail inAppDetail = ProductJsonBuilder.getInstance().getInAppDetail(skuType, record.getSkus().get(0));
                        // Records with no product detail of either kind are skipped. When a
                        // subscription detail exists it wins, and only records with just an in-app
                        // detail are queued for consumption by SKU and token.
                        if (subsDetail == null && inAppDetail == null) {
                            continue;
                        }

                        if (subsDetail != null) {
                            CachedPurchase cachedPurchase = new CachedPurchase(new PurchaseRecord(subsDetail.getProduct(), purchase, purchase.getSignature()));
                            restoreList.add(cachedPurchase);
                        } else {
                            ConsumeItem item = new ConsumeItem(purchase.getSkus().get(0), purchase.getPurchaseToken());
                            consumeList.add(item);
                        }
                    }

                    // 直接处理返回，非消耗
                    if (consumeList.size() <= 0 && restoreList.size() <= 0) {
                        // When nothing is restorable, the callback gets a failure, yet the restore
                        // report records success (200).
                        dispatchResult(new BillingResult(BillingErrorCode.PURCHASE_CACHE_NULL));
                        BillingResult success = new BillingResult(200, "success");
                        RestoreReporter.reportRestoreResult(resultHolder, success);
                    } else if (consumeList.size() <= 0 && restoreList.size() > 0) {
                        // Subscriptions only: the list goes straight to the callback on this
                        // background thread, with no restore report.
                        callback.onSuccess(restoreList);
                    } else {
                        // Any in-app item sends the whole history, both lists and the cache to
                        // RestoreManager, with the same report holder and callback.
                        syncPurchases(list, consumeList, restoreList, cache);
                    }
                }
            });
        }

        private Purchase findMatchingPurchase(List<Purchase> purchases, String sku) {
            // && binds tighter than ||, so the scan runs whenever sku is non-empty, or when the
            // list is non-null and empty, where it finds nothing. An empty or null sku returns
            // null.
            if (purchases != null && purchases.size() <= 0 || !TextUtils.isEmpty(sku)) {
                for (Purchase purchase : purchases) {
                    // Compares only the first SKU of each purchase, and the first match wins.
                    if (sku.equals(purchase.getSkus().get(0))) {
                        return purchase;
                    }
                }
            }
            return null;
        }

        private void syncPurchases(final List<PurchaseHistoryRecord> list, List<ConsumeItem> itemList, List<CachedPurchase> restoreList, PurchaseCache cache) {
            RestoreManager manager = new RestoreManager(context, skuType, cache, resultHolder);
            manager.restore(list, itemList, restoreList, callback);
        }

        private void dispatchResult(final BillingResult result) {
            if (callback != null) {
                // Posted to the main thread, so onFailure runs there even though this method is
                // called from the background executor.
                MainThreadExecutor.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(result);
                    }
                });
            }
        }
    }
}
