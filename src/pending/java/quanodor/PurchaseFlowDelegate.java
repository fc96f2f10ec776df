/*
 * Drives one Google Play purchase from launch through caching, reporting and verification.
 * launchPurchase records the listener, product and options, checks the product and the client,
 * stores a last-purchase key and opens the billing flow. The constructor registers the object with
 * PurchaseUpdateDispatcher, and onPurchasesUpdated unregisters it before handling the result. Each
 * returned purchase is reported, saved to the history and purchase caches, handed to the listener
 * and optionally consumed. It is then either sent through SequentialQuery or marked verified, and
 * the caches are re-queried. In these later steps, the choice between subscription and in-app is
 * read back from the stored key, not from the request.
 */
package quanodor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class PurchaseFlowDelegate extends BasePurchaseDelegate implements com.android.billingclient.api.PurchasesUpdatedListener {
    /**
     * Report parameters built in launchPurchase; every later report, and each ConsumeListener,
     * uses this object.
     */
    private ParamsBuilder tracker;
    private String pendingToken;
    private PurchaseListener listener;
    private ProductDetail request;
    private PurchaseSource typeCallback;
    private BillingClient billingClient;
    /**
     * When true, handlePurchases consumes the requested SKU after each successful purchase.
     */
    private boolean autoConsume = false;

    public PurchaseFlowDelegate(Context context, BillingClient client) {
        super(context);
        billingClient = client;
        PurchaseUpdateDispatcher.getInstance().addListener(this);
    }

    public void launchPurchase(Activity activity, ProductDetail detail, PurchaseSource typeCallback, PurchaseListener listener, boolean autoConsume) {
        // Fields are set before any check, so notifyError can reach this call's listener even on
        // the early returns.
        this.autoConsume = autoConsume;
        this.listener = listener;
        this.request = detail;
        this.typeCallback = typeCallback;
        if (detail == null || detail.getSkuDetails() == null) {
            notifyError(new BillingResult(BillingErrorCode.PURCHASE_PARAM_INVALID));
            return;
        }
        SkuDetails skuDetails = detail.getSkuDetails();
        String type = SkuUtils.getBillingType(detail.getProductType());
        // 设置类型
        notifyPurchaseType(typeCallback, type);
        tracker = PaymentReporter.createPaymentReport(typeCallback, detail);
        // A missing or not-ready client is reported with the same PURCHASE_PARAM_INVALID code as a
        // bad product. Unlike that case, it also goes to the payment report.
        if (billingClient == null || !billingClient.isReady()) {
            BillingResult result = new BillingResult(BillingErrorCode.PURCHASE_PARAM_INVALID);
            notifyError(result);
            PaymentReporter.reportPaymentResult(tracker, result);
            return;
        }
        String id = skuDetails.getSku();
        String localCache = type + ":" + id;
        // This key is saved as the last purchase before the flow opens. Subscriptions store
        // "type:sku", and other types also get a random UUID appended. Later callbacks read it
        // back, so "subs:monthly" makes getPurchaseType return "subs".
        String uuidCache = type.equals("subs") ? localCache : localCache + ":" + UUID.randomUUID().toString();
        saveLastPurchase(uuidCache);
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        billingClient.launchBillingFlow(activity, params);
    }

    private void notifyPurchaseType(PurchaseSource type, String skuType) {
        if (type == null) {
            return;
        }
        if (TextUtils.isEmpty(skuType)) {
            return;
        }
        // Only "subs" maps to "subscription"; every other non-empty billing type maps to
        // "purchase".
        if ("subs".equals(skuType)) {
            type.setType("subscription");
        } else {
            type.setType("purchase");
        }
    }

    // 回调
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        // After this removal the delegate gets no further updates from the dispatcher.
        PurchaseUpdateDispatcher.getInstance().removeListener(this);
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                handlePurchases(purchases);
                break;
            // An already-owned item is logged, but otherwise it is reported and passed to the
            // listener exactly as other failures are.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("IAP.PurchaseDelegate", "onPurchasesUpdated: The user already owns this item");
                BillingResult consumed = new BillingResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                PaymentReporter.reportPaymentResult(tracker, consumed);
                notifyError(consumed);
                break;
            default:
                BillingResult result = new BillingResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                PaymentReporter.reportPaymentResult(tracker, result);
                notifyError(result);
                break;
        }
    }

    private void handlePurchases(List<Purchase> list) {
        // A success code with no purchases is still treated as a failure, PURCHASE_DATA_NULL.
        if (list == null || list.size() == 0) {
            BillingResult consumed = new BillingResult(BillingErrorCode.PURCHASE_DATA_NULL);
            PaymentReporter.reportPaymentResult(tracker, consumed);
            notifyError(consumed);
            return;
        }
        CacheManager2 cacheManager = CacheManager2.getInstance(getContext());
        for (Purchase purchase : list) {
            // Relies on tracker and request set by launchPurchase. Each purchase overwrites
            // orderId and is reported as a success (200) before it is stored.
            tracker.orderId = purchase.getOrderId();
            // 支付收据上报
            PaymentReporter.reportPaymentResult(tracker, new BillingResult(200, "success"));
            // The type comes from the stored last-purchase key, so it reflects the most recent
            // launchPurchase.
            String type = getPurchaseType();
            // 存储购买历史数据
            PurchaseHistory history = "subs".equals(type) ? cacheManager.subsHistory() : cacheManager.inAppHistory();
            history.save(purchase.getSkus().get(0), request.getProduct(), purchase, purchase.getSignature());
            // 缓存未消费数据
            saveToCache(purchase);
            // appendProductSuffix runs only when a listener is set, so without one no expiry is
            // written to the product.
            if (listener != null) {
                // 拼装过期时间
                appendProductSuffix(type, request, purchase);
                String pid = purchase.getSkus().get(0);
                listener.onPurchaseSuccess(pid, new CachedPurchase(new PurchaseRecord(request.getProduct(), purchase, purchase.getSignature())));
            }
            if (autoConsume) {
                consumeItem(request);
            }
            // processPurchase runs for every purchase, whether or not auto-consume is on.
            processPurchase(purchase);
        }
    }

    // 拼装过期时间
    private void appendProductSuffix(String skuType, ProductDetail detail, Purchase purchase) {
        // Only subscriptions get an expiry: the ISO 8601 period from SkuDetails is parsed by
        // Period, converted to milliseconds and added to the purchase time. Any missing piece
        // leaves the product untouched.
        if (!"subs".equals(skuType)) {
            return;
        }
        if (detail == null) {
            return;
        }
        if (detail.getProduct() == null || detail.getSkuDetails() == null) {
            return;
        }
        if (purchase == null) {
            return;
        }
        ProductInfo productInfo = detail.getProduct();
        SkuDetails skuDetails = detail.getSkuDetails();
        String cycle = skuDetails.getSubscriptionPeriod();
        if (TextUtils.isEmpty(cycle)) {
            return;
        }
        //解析时间追缀
        Period parse = Period.parse(cycle);
        if (parse == null) {
            return;
        }

        long estTime = parse.toMillis();
        long expiryTimeMillis = estTime + purchase.getPurchaseTime();
        productInfo.setExpiryTimeMillis(expiryTimeMillis);
    }

    private void processPurchase(Purchase purchase) {
        PaymentReporter.reportPaymentVerify(tracker, request.getVerifyType());
        // When neither local verification nor the request's verify flag is on, the purchase goes
        // to consumePurchase. Otherwise its cached record is marked verified at once with expiry
        // 0, and the caches are re-queried.
        if (!IapConfig.getInstance(getContext()).isLocalVerifyEnabled() && !request.isVerifyEnabled()) {
            consumePurchase(purchase);
            return;
        }
        updateCacheEntry(purchase.getSkus().get(0), true, 0);
        queryAllPurchases();
    }

    private void removeCachedPurchase(String skuType) {
        CacheManager2 cacheManager = CacheManager2.getInstance(getContext());
        if (!TextUtils.isEmpty(pendingToken)) {
            if (skuType.equals("subs")) {
                cacheManager.subsPurchases().remove(pendingToken);
            } else {
                cacheManager.inAppPurchases().remove(pendingToken);
            }
        }
    }

    private void saveToCache(Purchase purchase) {
        CacheManager2 cacheManager = CacheManager2.getInstance(getContext());
        String type = getPurchaseType();
        PurchaseCache cache = "subs".equals(type) ? cacheManager.subsPurchases() : cacheManager.inAppPurchases();
        // Stored with state PURCHASED, under the purchase's first SKU, in the cache chosen by the
        // stored type.
        cache.save(purchase.getSkus().get(0), request.getProduct(), purchase, purchase.getSignature(), PurchaseState.PURCHASED);
        removeCachedPurchase(type);
    }

    private void updateCacheEntry(String productCode, boolean autoVerify, long expiryDate) {
        CacheManager2 cacheManager = CacheManager2.getInstance(getContext());
        PurchaseCache cache;
        if (getPurchaseType().equals("subs")) {
            cache = cacheManager.subsPurchases();
        } else {
            cache = cacheManager.inAppPurchases();
        }
        // If there is no cached record for the code, nothing is updated. Otherwise the record's
        // product is changed in place and written back with update.
        PurchaseRecord record = cache.getRecord(productCode);
        if (record != null) {
            ProductInfo product = record.product;
            product.setVerify(autoVerify);
            product.setVerified(true);
            product.setExpiryTimeMillis(expiryDate);
            cache.update(productCode, record.product, record.productJson, record.extra);
        }
    }

    private void consumePurchase(final Purchase purchase) {
        ConsumeItem item = new ConsumeItem(purchase.getSkus().get(0), purchase.getPurchaseToken());
        SequentialQuery query = new SequentialQuery();
        // The query gets a one-item list, so results.get(0) in onSuccess is this purchase's
        // result, and its expiry time is written to the cache.
        query.query(getContext(), Collections.singletonList(item), new SequentialQuery.Callback2() {
            @Override
            public void onError(String productId, BillingResult item) {
                // Flagged or recoverable errors stop here without a report. Others go to the
                // verify report, and the cache entry is left as it was.
                if (item.isFlagged() || item.isRecoverable()) {
                    return;
                }
                PaymentReporter.reportPaymentVerifyResult(tracker, item);
            }

            @Override
            public void onSuccess(List<VerifyDataResult> results) {
                updateCacheEntry(purchase.getSkus().get(0), true, results.get(0).getVerifyData().getExpiryTime());
                queryAllPurchases();
            }
        });

    }

    /**
     * Four async refreshes, in-app and subscription, of both the history caches and the purchase
     * caches, using AppContext rather than this delegate's context.
     */
    private void queryAllPurchases() {
        PurchaseQueryUtils.queryPurchasesAsync("inapp", billingClient, CacheManager2.getInstance(AppContext.getContext()).inAppHistory());
        PurchaseQueryUtils.queryPurchasesAsync("subs", billingClient, CacheManager2.getInstance(AppContext.getContext()).subsHistory());
        PurchaseQueryUtils.queryPurchasesAsync("inapp", billingClient, CacheManager2.getInstance(AppContext.getContext()).inAppPurchases());
        PurchaseQueryUtils.queryPurchasesAsync("subs", billingClient, CacheManager2.getInstance(AppContext.getContext()).subsPurchases());
    }

    private void consumeItem(ProductDetail request) {
        // Consumes by the requested SKU, not by a purchase token; the outcomes go to the verify
        // report through ConsumeListener.
        ConsumeHelper consumeHelper = new ConsumeHelper(getContext(), billingClient);
        consumeHelper.setCallback(new ConsumeListener(tracker));
        ProductType productType = request.getProductType();
        consumeHelper.consume(request.getSkuDetails().getSku(), productType);
    }

    private static class ConsumeListener implements ConsumeCallback {
        private ParamsBuilder tracker;

        public ConsumeListener(ParamsBuilder param) {
            tracker = param;
        }

        @Override
        public void onConsumeSuccess() {
            // Consume success is reported with the same 200 code the purchase report uses, with
            // the message "consume success".
            PaymentReporter.reportPaymentVerifyResult(tracker, new BillingResult(200, "consume success"));
        }

        @Override
        public void onConsumeFailure(BillingResult result) {
            PaymentReporter.reportPaymentVerifyResult(tracker, result);
        }
    }

    private String getPurchaseType() {
        String type = getLastPurchase();
        // If nothing is stored, or the key does not start with "subs", the type counts as "inapp".
        if (!TextUtils.isEmpty(type) && type.startsWith("subs")) {
            return "subs";
        } else {
            return "inapp";
        }
    }

    private String getLastPurchase() {
        // The key joins getKeyPrefix() with a fixed suffix, and saveLastPurchase writes the same
        // key.
        return getStoredString(getKeyPrefix() + ".purchase.last.v1_0", null);
    }

    private void saveLastPurchase(String productId) {
        storeString(getKeyPrefix() + ".purchase.last.v1_0", productId);
    }

    private void notifyError(BillingResult result) {
        // Failures are dropped silently when no listener was given.
        if (listener != null) {
            listener.onPurchaseFailure(result);
        }
    }
}
