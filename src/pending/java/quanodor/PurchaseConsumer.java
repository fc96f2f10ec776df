/*
 * Consumes one CachedPurchase, first verifying it with the server when required. consume reports
 * the payment verify step, then goes straight to ConsumeHelper when local verification is enabled
 * in IapConfig or the product's isVerifyEnabled() is true, and otherwise runs a one-item
 * SequentialQuery and consumes only after it succeeds. The outcome of either path reaches the
 * given ConsumeCallback, which may be null.
 */
package quanodor;

import android.content.Context;

import com.android.billingclient.api.BillingClient;

import java.util.Collections;
import java.util.List;

public class PurchaseConsumer {

    private Context context;
    private CachedPurchase purchase;
    private BillingClient billingClient;

    public PurchaseConsumer(Context context, BillingClient billingClient, CachedPurchase purchase) {
        this.context = context;
        this.billingClient = billingClient;
        this.purchase = purchase;
    }

    public void consume(final ConsumeCallback callback) {
        final PurchaseRecord record = purchase.record;
        final ProductInfo item = purchase.record.product;
        ParamsBuilder params = new ParamsBuilder();

        PaymentReporter.reportPaymentVerify(params, item.getVerifyType());

        final boolean useLocal = IapConfig.getInstance(context).isLocalVerifyEnabled();
        if (useLocal || item.isVerifyEnabled()) {
            consumePurchase(context, purchase, callback);
        } else {
            verifyPurchase(record, item, params, callback);
        }

    }

    private void verifyPurchase(final PurchaseRecord record, final ProductInfo item,
                                ParamsBuilder paramsBuilder, final ConsumeCallback callback) {
        // This check runs only on the verify path; the direct path hands the purchase to
        // ConsumeHelper without it.
        if (null == record || record.info == null) {
            if (callback != null) {
                callback.onError(new BillingResult(BillingErrorCode.PURCHASE_PARAM_INVALID));
            }
            return;
        }

        // The second argument is what SequentialQuery later passes to ProductQuery as the billing
        // type.
        ConsumeItem consume = new ConsumeItem(item.getProductId(), record.info.getProduct);
        SequentialQuery query = new SequentialQuery();
        query.query(context, Collections.singletonList(consume), new SequentialQuery.Callback2() {
            @Override
            public void onSuccess(List<VerifyDataResult> data) {
                // The verify results are not read; any success lets the consume go ahead.
                consumePurchase(context, purchase, callback);
            }

            @Override
            public void onError(String skuId, BillingResult error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }


    private void consumePurchase(Context context, final CachedPurchase purchase, final ConsumeCallback callback) {
        ProductType type = purchase.record.product.getProductType();
        ConsumeHelper consumeHelper = new ConsumeHelper(context, billingClient);
        // Forwards ConsumeHelper's results to the caller's callback, skipping them when that
        // callback is null.
        consumeHelper.setCallback(new ConsumeCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(BillingResult error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

        // purchase.key is the product id ConsumeHelper uses to look the purchase up in
        // CacheManager2.
        consumeHelper.consume(purchase.key, type);
    }

}
