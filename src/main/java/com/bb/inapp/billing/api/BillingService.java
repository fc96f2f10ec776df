/*
 * Turns purchase updates from the manager into stored state and notifies an optional result
 * listener. On a successful update the first product id is encrypted, Base64-encoded and saved in
 * preferences together with its purchase time, and readTokenByKey reverses those steps.
 * hasActiveSubscription checks the older key first and falls back to the newer key only when the
 * older one is empty. An analytics event is logged for each purchase update and for each purchase
 * start.
 */
package com.bb.inapp.billing.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

import org.trade.billing.BillingClient;

import quanodor.Base64Codec;
import quanodor.CipherUtils;
import quanodor.EventLogger;
import quanodor.FileHashUtils;
import quanodor.PrefsUtils;
import quanodor.PurchaseSource;

import com.bb.inapp.billing.api.warp.QueryCallback;

public class BillingService extends BaseBilling {

    private PurchaseResultListener listener;

    public BillingService(Context context) {
        super(context);
    }

    public boolean isSupported() {
        return manager.isSupported();
    }

    public void querySkuDetails(List<String> subsIds, List<String> inAppIds, QueryCallback listener) {
        manager.querySkuDetails(subsIds, inAppIds, listener);
    }

    public void queryAllPurchases() {
        manager.queryAllPurchases();
    }

    @Override
    void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // The returned value is the saved product id on success and null otherwise, so hasToken
        // below is true only for a successful update that stored something.
        String purchaseToken = handlePurchases(resultCode, purchases);
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "_billing");
        bundle.putString("action_s", "purchases_updated");
        bundle.putString("result_code_s", "" + resultCode);
        if (!TextUtils.isEmpty(purchaseToken)) {
            bundle.putString("trigger_s", purchaseToken);
        }
        EventLogger.logEvent(67244405, bundle);

        if (listener != null) {
            listener.onPurchaseResult(resultCode, purchaseToken, !TextUtils.isEmpty(purchaseToken));
        }
    }

    public static String readToken(Context context) {
        return readTokenByKey(context, "k_s_p");
    }

    public static String readTokenV2(Context context) {
        return readTokenByKey(context, "k_s_p_v2");
    }

    /**
     * Returns null when the key is absent or empty. Otherwise it decodes the Base64, decrypts with
     * the key from FileHashUtils and builds a String with the platform default charset, mirroring
     * saveToken in reverse.
     */
    public static String readTokenByKey(Context context, String key) {
        String purchaseToken = null;

        String encToken = PrefsUtils.getString(context, key, null);
        if (!TextUtils.isEmpty(encToken)) {
            byte[] tokenBytes = Base64Codec.decode(encToken);
            String userId = FileHashUtils.getKey();
            byte[] deToken = CipherUtils.decrypt(tokenBytes, userId);
            purchaseToken = new String(deToken);
        }
        return purchaseToken;
    }

    private void saveToken(String token) {
        // Encrypts first and then Base64-encodes, so the bytes can be stored as a preference
        // string; readTokenByKey must undo these steps in the opposite order.
        byte[] enBytes = CipherUtils.encrypt(token, FileHashUtils.getKey());
        String enToken = Base64Codec.encode(enBytes);
        PrefsUtils.putString(context, "k_s_p_v2", enToken);
    }

    private void saveTimestamp(long purchaseTime) {
        PrefsUtils.putLong(context, "k_s_t", purchaseTime);
    }

    /**
     * A non-empty k_s_p value decides the result by substring match alone, even when k_s_p_v2 is
     * also set. For a k_s_p_v2 value, one containing "inapp_subs_lifelong_vip" returns true
     * without asking the billing client, while a value such as "subs_monthly" goes to
     * isSubscribed.
     */
    public static boolean hasActiveSubscription(Context context) {
        String purchaseTokenV1 = readToken(context);
        if (!TextUtils.isEmpty(purchaseTokenV1)) {
            return isSubscriptionSku(purchaseTokenV1);
        }

        String purchaseTokenV2 = readTokenV2(context);
        if (!TextUtils.isEmpty(purchaseTokenV2)) {
            if (purchaseTokenV2.contains(SubsPeriod.INAPP_SUBS_LIFELONG_VIP)) {
                return true;
            } else {
                return BillingClient.getInstance(context).isSubscribed(purchaseTokenV2);
            }
        }

        return false;
    }

    /**
     * Matches by substring, so any stored id containing one of these names counts; for example
     * "pro_subs_yearly_v2" matches SUBS_YEARLY.
     */
    private static boolean isSubscriptionSku(String sku) {
        return sku.contains(SubsPeriod.SUBS_WEEKLY) ||
                sku.contains(SubsPeriod.SUBS_MONTHLY) ||
                sku.contains(SubsPeriod.SUBS_QUARTERLY) ||
                sku.contains(SubsPeriod.SUBS_HALF_YEARLY) ||
                sku.contains(SubsPeriod.SUBS_YEARLY) ||
                sku.contains(SubsPeriod.INAPP_SUBS_LIFELONG_VIP);
    }

    private String handlePurchases(int resultCode, List<Purchase> purchases) {
        if (resultCode == 0) {
            if (purchases != null && purchases.size() > 0) {
                Purchase purchase = purchases.get(0);
                // Only the first purchase and its first sku are used, and the product id, not a
                // purchase token, is what gets saved.
                String token = purchase.getSkus().get(0);
                saveToken(token);
                saveTimestamp(purchase.getPurchaseTime());

                return token;
            } else {
                // A successful update with no purchases clears k_s_p_v2 when a subscription
                // currently appears active; k_s_p is left untouched.
                if (hasActiveSubscription(context)) {
                    PrefsUtils.remove(context, "k_s_p_v2");
                }
            }
        } else {
            // On a failed update, stored state is cleared only when the manager reports billing as
            // unsupported.
            if (!manager.isSupported()) {
                if (hasActiveSubscription(context)) {
                    PrefsUtils.remove(context, "k_s_p_v2");
                }
            }
        }
        return null;
    }

    @Override
    public void purchase(Activity activity, SkuDetails skuDetails, PurchaseSource purchaseSource) {
        // The event is logged once the flow has been handed to the manager, whatever its later
        // outcome.
        super.purchase(activity, skuDetails, purchaseSource);

        Bundle bundle = new Bundle();
        bundle.putString("name_s", "_billing");
        bundle.putString("action_s", "subscribe");
        EventLogger.logEvent(67244405, bundle);
    }

    public void setListener(PurchaseResultListener listener) {
        this.listener = listener;
    }

    public interface PurchaseResultListener {
        void onPurchaseResult(int resultCode, String purchaseToken, boolean hasToken);
    }
}
