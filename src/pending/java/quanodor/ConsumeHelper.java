/*
 * Consumes or acknowledges one cached purchase through the Play BillingClient and updates
 * CacheManager2 after a successful answer. consume looks the purchase up by product id and billing
 * type and rejects it unless its info has a product, its getSubsDuration equals
 * PurchaseState.PURCHASED and it is not yet consumed; it then calls consumeAsync for consumable
 * types and acknowledgePurchase for the rest. The response handlers read the productId stored by
 * the latest consume call and report through the ConsumeCallback given to setCallback.
 */
package quanodor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;

public class ConsumeHelper extends BasePurchaseDelegate implements com.android.billingclient.api.AcknowledgePurchaseResponseListener,
        com.android.billingclient.api.ConsumeResponseListener {

    private ConsumeCallback callback;
    private BillingClient billingClient;
    private String productId;

    public ConsumeHelper(Context context, BillingClient billingClient) {
        super(context);
        this.billingClient = billingClient;
    }

    public void setCallback(ConsumeCallback callback) {
        this.callback = callback;
    }

    public void consume(String productId, ProductType productType) {
        // Stored before any check because the response handlers get no product id of their own and
        // use this one to find the cache entries.
        this.productId = productId;

        if (billingClient == null || !billingClient.isReady()) {
            notifyError(new BillingResult(BillingErrorCode.BILLING_CLIENT_NOT_INIT));
            return;
        }

        final String billingType = SkuUtils.getBillingType(productType);
        final boolean isConsumable = SkuUtils.isConsumable(productType);

        final CacheManager2 cacheMgr = CacheManager2.getInstance(getContext());
        CachedPurchase item = cacheMgr.findPurchase(productId, billingType);

        // All three checks below end with BILLING_ERROR_CONSUME_FAILED, so the callback cannot
        // tell which one failed.
        if (item == null || item.record.info == null || TextUtils.isEmpty(item.record.info.getProduct)) {
            notifyError(new BillingResult(BillingErrorCode.BILLING_ERROR_CONSUME_FAILED));
            return;
        }

        if (item.record.info.getSubsDuration != PurchaseState.PURCHASED) {
            notifyError(new BillingResult(BillingErrorCode.BILLING_ERROR_CONSUME_FAILED));
            return;
        }

        if (item.record.info.consumed) {
            notifyError(new BillingResult(BillingErrorCode.BILLING_ERROR_CONSUME_FAILED));
            return;
        }

        // Both requests carry the purchase token from the cache entry and name this helper as
        // listener, so the answer arrives in onConsumeResponse or onAcknowledgePurchaseResponse.
        if (isConsumable) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(item.purchaseToken).build();
            billingClient.consumeAsync(consumeParams, this);
        } else {
            AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(item.purchaseToken).build();
            billingClient.acknowledgePurchase(ackParams, this);
        }
    }


    @Override
    public void onAcknowledgePurchaseResponse(quanodor.BillingResult result) {
        // Clears the id from the in-app and subscription detail caches alike and refreshes both
        // purchase caches, because only the product id is kept between consume and this answer.
        int code = result.getResponseCode();
        if (code == 0) {
            CacheManager2 cacheMgr = CacheManager2.getInstance(getContext());
            cacheMgr.getInappDetailCache().remove(productId);
            cacheMgr.getSubsDetailCache().remove(productId);

            removeFromCache(cacheMgr.getSubsCache(), productId);
            removeFromCache(cacheMgr.getInappCache(), productId);

            Log.d("IAP.ConsumeHelper", "Successfully consumed " + productId + " purchase.");

            notifySuccess();
        } else {
            // On failure the caches stay as they are and the billing response code and debug
            // message are passed on.
            notifyError(new BillingResult(result.getResponseCode(), result.getDebugMessage()));
            Log.e("IAP.ConsumeHelper", String.format("Failed to consume %s", productId));
        }
    }

    @Override
    public void onConsumeResponse(quanodor.BillingResult result, String s) {
        // Only the in-app caches are touched here, matching the fact that consume sends only
        // consumable types to consumeAsync.
        int code = result.getResponseCode();
        if (code == 0) {
            CacheManager2 cacheMgr = CacheManager2.getInstance(getContext());
            cacheMgr.getInappDetailCache().remove(productId);
            removeFromCache(cacheMgr.getInappCache(), productId);

            Log.d("IAP.ConsumeHelper", "Successfully consumed " + productId + " purchase.");

            notifySuccess();
        } else {
            notifyError(new BillingResult(result.getResponseCode(), result.getDebugMessage()));
            Log.e("IAP.ConsumeHelper", String.format("Failed to consume %s", productId));
        }
    }


    /**
     * Does not remove the entry: when the key is present and PurchaseQueryUtils.queryPurchase
     * finds a purchase for it, the entry is rewritten with the cached product, that purchase and
     * its signature; otherwise it is left unchanged.
     */
    private void removeFromCache(PurchaseCache cache, String skuId) {
        if (cache.keys().contains(skuId)) {
            PurchaseRecord purchase = cache.get(skuId);
            Purchase realPurchase = PurchaseQueryUtils.queryPurchase(billingClient, skuId);
            if (realPurchase != null) {
                cache.put(skuId, purchase.product, realPurchase, realPurchase.getSignature());
            }
        }
    }

    private void notifyError(BillingResult error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

}
