/*
 * The default onQueryResult passes the response code and the list, unchanged, to
 * onPurchasesUpdated, so an implementation only writes that method.
 */
package com.bb.inapp.billing.api.warp;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * A QueryCallback whose answer arrives as onPurchasesUpdated.
 */
public interface SkuDetailsCallback extends QueryCallback {
    void onPurchasesUpdated(int responseCode, List<SkuDetails> skuDetailsList);

    @Override
    default void onQueryResult(int responseCode, List<SkuDetails> skuDetailsList) {
        onPurchasesUpdated(responseCode, skuDetailsList);
    }
}
