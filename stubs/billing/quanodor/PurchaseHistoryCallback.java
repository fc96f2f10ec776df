// Part of the billing wrapper stand-in (org.trade.billing): the answer to a purchase history query.
// Callers report failures as onFailure or onError; onError hands on to onFailure.
package quanodor;

import java.util.List;

public interface PurchaseHistoryCallback {
    void onSuccess(List<CachedPurchase> purchases);

    void onFailure(BillingResult result);

    default void onError(BillingResult result) {
        onFailure(result);
    }
}
