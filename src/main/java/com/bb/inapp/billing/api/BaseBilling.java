/*
 * Wraps a PurchaseManager and forwards purchase, activity-result and cache-clearing calls to it.
 * Purchase updates from the manager come back through an inner listener into the subclass's
 * onPurchasesUpdated.
 */
package com.bb.inapp.billing.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import quanodor.PurchaseSource;

public abstract class BaseBilling {

    Context context;
    PurchaseManager manager;

    public BaseBilling(Context context) {
        this.context = context;
        // The listener field initializer runs before this constructor body, so the manager
        // receives a non-null listener here.
        manager = new PurchaseManager(context, listener);
    }

    private PurchaseListener listener = new PurchaseListener() {
        @Override
        public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
            BaseBilling.this.onPurchasesUpdated(resultCode, purchases);
        }
    };

    /**
     * Static, so the shared billing client can be set up without creating an instance of this
     * class.
     */
    public static void initBilling(Context context, String obfuscate, String license, String developerId) {
        PurchaseManager.initBilling(context, obfuscate, license, developerId);
    }

    public void purchase(Activity activity, SkuDetails skuDetails, PurchaseSource purchaseSource) {
        manager.purchase(activity, skuDetails, purchaseSource);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager.onActivityResult(requestCode, resultCode, data);
    }

    public void clearSkuDetails() {
        manager.clearSkuDetails();
    }

    /**
     * Package-private abstract hook, so only subclasses in this package can implement it.
     */
    abstract void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
