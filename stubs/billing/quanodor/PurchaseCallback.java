// Part of the billing wrapper stand-in (org.trade.billing): the answer to a purchase.
package quanodor;

public interface PurchaseCallback {
    void onSuccess(String productId, CachedPurchase purchase);

    void onFailure(BillingResult result);
}
