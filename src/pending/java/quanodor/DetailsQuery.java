/*
 * Loads Play SKU details for the products of one billing type, pairs them with the server product
 * list and passes the pairs to a ProductsCallback, reporting each stage through ProductsReporter
 * and BillingEventReporter. queryDetails reports the request, checks the client and the product
 * list, then starts querySkuDetailsAsync with a DetailsListener that carries the client, type,
 * products, callback and request. On success the listener also starts a background purchase lookup
 * in PurchaseCache2 and builds the subscription or in-app JSON before calling back.
 */
package quanodor;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class DetailsQuery extends BasePurchaseDelegate {

    private BillingClient billingClient;

    public DetailsQuery(Context context, BillingClient billingClient) {
        super(context);
        this.billingClient = billingClient;
    }

    public void queryDetails(final List<ProductInfo> products, final String type,
                             final ProductsCallback callback, final PurchaseRequest request) {
        // Only ids matching type are sent to Play, and this same list is reported as the requested
        // ids below.
        final List<String> skuIds = SkuUtils.filterIdsByType(type, products);

        // The server response is reported as success before the client check, so it is logged even
        // when the query then fails.
        ProductsReporter.reportProductsResponse(request, skuIds, new BillingResult(200, "success"));

        // The request object is the one handed to the listener, so the time stamped here stays on
        // it for the result reports.
        request.requestTime = System.currentTimeMillis();
        BillingEventReporter.reportProductsVerify(request);

        // The client is checked before the product list, so when both are missing the error is
        // BILLING_CLIENT_NOT_INIT.
        if (billingClient == null || !billingClient.isReady()) {
            BillingResult error = new BillingResult(BillingErrorCode.BILLING_CLIENT_NOT_INIT);
            ProductsReporter.reportProductsVerifyResult(request, "", skuIds, new ArrayList<String>(), error);
            callback.onError(error);
            return;
        }

        if (products == null || products.size() <= 0) {
            BillingResult error = new BillingResult(BillingErrorCode.BILLING_SERVER_PRODUCT_NULL);
            ProductsReporter.reportProductsVerifyResult(request, "", skuIds, new ArrayList<String>(), error);
            callback.onError(error);
            return;
        }

        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuIds).setType(type);
        billingClient.querySkuDetailsAsync(builder.build(), new DetailsListener(billingClient, type, products, callback, request));
    }


    private static class DetailsListener implements SkuDetailsResponseListener {

        private BillingClient client;
        private String type;
        private List<ProductInfo> products;
        private ProductsCallback callback;
        private PurchaseRequest request;


        public DetailsListener(BillingClient client, String type, List<ProductInfo> products, ProductsCallback callback, PurchaseRequest request) {
            this.client = client;
            this.type = type;
            this.callback = callback;
            this.products = products;
            this.request = request;
        }

        @Override
        public void onSkuDetailsResponse(quanodor.BillingResult result, List<SkuDetails> skuDetailsList) {
            final int code = result.getResponseCode();
            if (code == 0) {
                reportResult(skuDetailsList, new BillingResult(200, "success"));
                // The paired list, not skuDetailsList, is what goes to the purchase lookup, the
                // JSON builder and the callback.
                final List totalItems = SkuUtils.pairProductsWithDetails(products, skuDetailsList);
                ProductJsonBuilder voBuilder = ProductJsonBuilder.getInstance();
                // queryPurchases returns at once and fills PurchaseCache2 on a background thread,
                // so the callback below may run before the purchases are cached.
                PurchaseCache2.getInstance().queryPurchases(client, type, totalItems);
                if (type.equals(SkuType.SUBS)) {
                    // The builder gets its own ArrayList copy, so it never holds the list object
                    // the callback receives.
                    voBuilder.buildSubsJson(new ArrayList(totalItems));
                } else {
                    voBuilder.buildInappJson(new ArrayList(totalItems));
                }
                if (callback != null) {
                    callback.onSuccess(totalItems);
                }
            } else {
                BillingResult error = new BillingResult(result.getResponseCode(), result.getDebugMessage());
                ProductsReporter.reportProductsVerifyResult(request, "", SkuUtils.getProductIds(products),
                        new ArrayList<String>(), error);
                if (callback != null) {
                    callback.onError(error);
                }
            }
        }

        private void reportResult(List<SkuDetails> skuDetailsList, BillingResult result) {
            String skuType = "";
            // With an empty details list the reported sku type stays the empty string; otherwise
            // it is taken from the first entry only.
            if (skuDetailsList.size() > 0) {
                skuType = SkuUtils.getSkuType(skuDetailsList.get(0));
            }
            ProductsReporter.reportProductsVerifyResult(request, skuType,
                    SkuUtils.getProductIds(products),
                    SkuUtils.getSkuIds(skuDetailsList), result);
        }
    }

}
