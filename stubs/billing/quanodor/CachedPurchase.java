// Part of the billing wrapper stand-in (org.trade.billing): a purchase the store answered, with
// its record; key and productId are the product's id.
package quanodor;

public class CachedPurchase {
    public final PurchaseRecord record;
    public final String key;
    public final String productId;
    public final String purchaseToken;

    public CachedPurchase(PurchaseRecord record) {
        this.record = record;
        this.productId = record.info != null ? record.info.productId : null;
        this.key = productId;
        this.purchaseToken = record.info != null ? record.info.purchaseToken : null;
    }
}
