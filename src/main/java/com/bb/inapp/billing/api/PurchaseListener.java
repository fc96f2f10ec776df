/*
 * Callback through which purchase results and their result code reach BaseBilling.
 */
package com.bb.inapp.billing.api;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {

    void onPurchasesUpdated(int resultCode, List<Purchase> purchases);
}
