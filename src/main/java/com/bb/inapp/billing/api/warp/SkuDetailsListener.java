/*
 * The default onQueryResult passes the response code and the list, unchanged, to
 * onSkuDetailsResponse, so an implementation only writes that method.
 */
package com.bb.inapp.billing.api.warp;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * A QueryCallback whose answer arrives as onSkuDetailsResponse.
 */
public interface SkuDetailsListener extends QueryCallback {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);

    @Override
    default void onQueryResult(int responseCode, List<SkuDetails> skuDetailsList) {
        onSkuDetailsResponse(responseCode, skuDetailsList);
    }
}
