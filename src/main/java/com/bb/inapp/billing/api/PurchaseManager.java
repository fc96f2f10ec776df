/*
 * Adapts the shared org.trade BillingClient to Google Play billing types. Product queries fill a
 * cache of ProductDetail objects keyed by product id, plus a list of SkuDetails for the query
 * callback. A purchase looks its product up in that cache before starting a subscribe or buy flow.
 * Flow and history results become minimal Purchase objects sent to the PurchaseListener given at
 * construction. One pendingQueries counter, shared by product and history queries, holds back
 * reporting until every started query has called back.
 */
package com.bb.inapp.billing.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.trade.billing.BillingClient;

import quanodor.BillingResult;
import quanodor.CachedPurchase;
import quanodor.EventLogger;
import quanodor.ProductDetail;
import quanodor.ProductsCallback;
import quanodor.PurchaseCallback;
import quanodor.PurchaseHistoryCallback;
import quanodor.PurchaseSource;

import com.bb.inapp.billing.api.warp.QueryCallback;

class PurchaseManager {

    private final Context context;
    /**
     * Remembered when a flow starts, so a failure callback can still name the product being
     * bought.
     */
    private String currentSkuId;

    private long queryStartTime = 0;
    /**
     * Incremented when a query starts and decremented in each of its callbacks; results are
     * reported only when it is back at zero.
     */
    private int pendingQueries = 0;
    private final PurchaseListener callback;

    private final List<SkuDetails> skuDetailsList = new ArrayList<>();
    private final List<Purchase> purchaseList = new ArrayList<>();
    /**
     * Filled by product queries, read by purchase and emptied by clearSkuDetails.
     */
    private HashMap<String, ProductDetail> skuDetailsMap = new HashMap<>();
    private QueryCallback listener;

    public PurchaseManager(Context context, PurchaseListener listener) {
        this.context = context;
        callback = listener;
    }

    public static void initBilling(Context context, String obfuscate, String license, String developerId) {
        BillingClient billingClient = BillingClient.getInstance(context);
        // All of the init listener's callbacks are empty, so init success, errors and restored
        // purchases are not passed on to callers.
        billingClient.setInitListener(new BillingClient.InitListener() {
            @Override
            public void onInit() {

            }

            @Override
            public void onError(BillingResult billingResult) {

            }

            @Override
            public void onRestored(CachedPurchase cachedPurchase) {

            }
        });
        billingClient.init(obfuscate, license, developerId);
    }

    public boolean isSupported() {
        return true;
    }

    public void purchase(Activity activity, SkuDetails skuDetails, PurchaseSource purchaseSource) {
        String productId = skuDetails.getSku();
        String type = skuDetails.getType();
        // Precondition: the product must have been loaded by a product query and not cleared
        // since. Otherwise productDetails is null and the purchase methods throw
        // NullPointerException on getProductId. Types other than "subs" and "inapp" start no flow.
        ProductDetail productDetails = skuDetailsMap.get(productId);
        if ("subs".equals(type)) {
            purchaseSubs(activity, productDetails, purchaseSource);
        } else if ("inapp".equals(type)) {
            purchaseInApp(activity, productDetails, purchaseSource);
        }
    }

    private void purchaseSubs(Activity activity, ProductDetail productDetail, PurchaseSource purchaseSource) {
        currentSkuId = productDetail.getProductId();
        BillingClient.getInstance(activity).subscribe(activity, productDetail, purchaseSource, new PurchaseCallback() {
            @Override
            public void onSuccess(String productId, CachedPurchase cachedPurchase) {
                // The product id comes from the cached purchase, not from the request. If the
                // Purchase cannot be built, the listener gets code 6 and no list.
                Purchase purchase = buildPurchase(cachedPurchase.productId);
                if (purchase != null) {
                    List<Purchase> list = new ArrayList<>();
                    list.add(purchase);
                    callback.onPurchasesUpdated(0, list);
                } else {
                    callback.onPurchasesUpdated(6, null);
                }
            }

            @Override
            public void onFailure(BillingResult billingResult) {
                // Code 7: report the product being bought as purchased
                if (billingResult.code == 7) {
                    // The product is taken from currentSkuId, set when this flow started. If
                    // building fails, code 7 itself is passed on with a null list.
                    Purchase purchase = buildPurchase(currentSkuId);
                    if (purchase != null) {
                        List<Purchase> list = new ArrayList<>();
                        list.add(purchase);
                        callback.onPurchasesUpdated(0, list);
                        return;
                    }
                }

                // Any other failure code is forwarded unchanged, with a null list.
                callback.onPurchasesUpdated(billingResult.code, null);
            }
        });
    }

    public void purchaseInApp(Activity activity, ProductDetail productDetail, PurchaseSource purchaseSource) {
        currentSkuId = productDetail.getProductId();
        BillingClient.getInstance(activity).buyInApp(activity, productDetail, purchaseSource, new PurchaseCallback() {
            @Override
            public void onSuccess(String productId, CachedPurchase cachedPurchase) {
                // Same handling as the subscription flow: success builds a Purchase from the
                // cached product id, and code 6 is sent if that fails.
                Purchase purchase = buildPurchase(cachedPurchase.productId);
                if (purchase != null) {
                    List<Purchase> list = new ArrayList<>();
                    list.add(purchase);
                    callback.onPurchasesUpdated(0, list);
                } else {
                    callback.onPurchasesUpdated(6, null);
                }
            }

            @Override
            public void onFailure(BillingResult billingResult) {
                // Code 7: report the product being bought as purchased
                if (billingResult.code == 7) {
                    // As in purchaseSubs, code 7 is reported as success for currentSkuId.
                    Purchase purchase = buildPurchase(currentSkuId);
                    if (purchase != null) {
                        List<Purchase> list = new ArrayList<>();
                        list.add(purchase);
                        callback.onPurchasesUpdated(0, list);
                        return;
                    }
                }

                callback.onPurchasesUpdated(billingResult.code, null);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    public void clearSkuDetails() {
        skuDetailsMap.clear();
    }

    public void queryInAppSkuDetails() {
        BillingClient.getInstance(context).queryInAppDetails("", new ProductsCallback() {
            @Override
            public void onSuccess(List<ProductDetail> products) {
                // The counter is decremented before onQueryFinished, so the last pending query
                // sees zero and triggers the report.
                pendingQueries--;

                for (ProductDetail productDetails : products) {
                    // A later result with the same product id replaces the cached ProductDetail,
                    // while skuDetailsList has every entry appended.
                    skuDetailsMap.put(productDetails.getProductId(), productDetails);
                    skuDetailsList.add(productDetails.getSkuDetails());
                }
                onQueryFinished(0);
            }

            @Override
            public void onFailure(BillingResult billingResult) {
                pendingQueries--;
                onQueryFinished(billingResult.code);
            }
        });
    }

    public void querySubsSkuDetails() {
        BillingClient.getInstance(context).querySubsDetails("", new ProductsCallback() {
            @Override
            public void onSuccess(List<ProductDetail> products) {
                pendingQueries--;

                for (ProductDetail productDetails : products) {
                    skuDetailsMap.put(productDetails.getProductId(), productDetails);
                    skuDetailsList.add(productDetails.getSkuDetails());
                }
                onQueryFinished(0);

                // The duration runs from queryStartTime as set by the most recent
                // querySkuDetailsByType call, and it is measured after onQueryFinished has run.
                // Only this subscription success path logs it.
                long duration = System.currentTimeMillis() - queryStartTime;
                Bundle bundle = new Bundle();
                bundle.putString("name_s", "_billing");
                bundle.putString("action_s", "query_sku_details");
                bundle.putString("result_code_s", "0");
                bundle.putLong("from_position_x_l", duration);
                EventLogger.logEvent(67244405, bundle);
            }

            @Override
            public void onFailure(BillingResult billingResult) {
                pendingQueries--;
                onQueryFinished(billingResult.code);
            }
        });
    }

    /**
     * Starts two queries and raises pendingQueries by two, so the callback fires once after both
     * return. For example, if subs returns first the counter drops from 2 to 1 and nothing is
     * reported; then inapp drops it to 0 and the combined list is sent.
     */
    public void querySkuDetails(List<String> subsIds, List<String> inappIds, QueryCallback listener) {
        querySkuDetailsByType("subs", subsIds, listener);
        querySkuDetailsByType("inapp", inappIds, listener);
    }

    /**
     * The responseCode argument does not set the result. Once every query is back, code 6 is sent
     * if no SkuDetails were collected and 0 otherwise, even if one of the queries failed.
     */
    private void onQueryFinished(int responseCode) {
        if (pendingQueries == 0) {
            if (skuDetailsList.size() == 0) {
                listener.onQueryResult(6, skuDetailsList);
            } else {
                listener.onQueryResult(0, skuDetailsList);
            }
        }
    }

    public void querySkuDetailsByType(String type, List<String> ids, QueryCallback queryCallback) {
        // Each call clears skuDetailsList and replaces the query callback, so the latest caller
        // receives the shared list.
        queryStartTime = System.currentTimeMillis();
        skuDetailsList.clear();
        listener = queryCallback;
        pendingQueries++;
        if ("subs".equals(type)) {
            querySubsSkuDetails();
        } else if ("inapp".equals(type)) {
            queryInAppSkuDetails();
        }
    }

    public void queryPurchasesByType(String type) {
        // Shares pendingQueries with product queries, so overlapping product and history queries
        // wait for each other before reporting.
        pendingQueries++;
        if (type.equals("inapp")) {
            queryInAppPurchases();
        } else if (type.equals("subs")) {
            querySubsPurchases();
        }
    }

    public void queryAllPurchases() {
        queryPurchasesByType("subs");
        queryPurchasesByType("inapp");
    }

    private void querySubsPurchases() {
        BillingClient.getInstance(context).querySubsHistory(new PurchaseHistoryCallback() {
            @Override
            public void onSuccess(List<CachedPurchase> cachedPurchases) {
                pendingQueries--;
                // Each history entry becomes a Purchase holding only its product id; entries that
                // fail to build are skipped.
                for (CachedPurchase cachedPurchase : cachedPurchases) {
                    Purchase purchase = buildPurchase(cachedPurchase.productId);
                    if (purchase != null) {
                        purchaseList.add(purchase);
                    }
                }
                onPurchasesFinished(0);
            }

            @Override
            public void onFailure(BillingResult billingResult) {
                pendingQueries--;
                onPurchasesFinished(billingResult.code);
            }
        });
    }

    private void queryInAppPurchases() {
        BillingClient.getInstance(context).queryInAppHistory(new PurchaseHistoryCallback() {
            @Override
            public void onSuccess(List<CachedPurchase> cachedPurchases) {
                pendingQueries--;
                for (CachedPurchase cachedPurchase : cachedPurchases) {
                    Purchase purchase = buildPurchase(cachedPurchase.productId);
                    if (purchase != null) {
                        purchaseList.add(purchase);
                    }
                }
                onPurchasesFinished(0);
            }

            @Override
            public void onFailure(BillingResult billingResult) {
                pendingQueries--;
                onPurchasesFinished(billingResult.code);
            }
        });
    }

    // Builds a local Purchase that only carries the product id
    private Purchase buildPurchase(String productId) {
        // Purchase parses the JSON string, so any failure there returns null instead of throwing.
        // The signature passed is empty.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("productId", productId);
            return new Purchase(jsonObject.toString(), "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Once all history queries are back, any collected purchase turns the code into 0. With none
     * collected, the code of the callback that brought the counter to zero is kept, for example 0
     * after two empty successes. The list itself is passed, not a copy.
     */
    private void onPurchasesFinished(int responseCode) {
        if (pendingQueries == 0) {
            if (!purchaseList.isEmpty()) {
                responseCode = 0;
            }
            callback.onPurchasesUpdated(responseCode, purchaseList);
        }
    }
}
