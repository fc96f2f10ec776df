package com.bb.inapp.billing.api.warp;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * The answer to a product details query: a billing response code and the products found.
 */
public interface QueryCallback {
    void onQueryResult(int responseCode, List<SkuDetails> skuDetailsList);
}
