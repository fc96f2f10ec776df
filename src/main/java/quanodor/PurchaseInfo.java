package quanodor;

import java.util.Date;

/**
 * Plain holder for one purchase. purchaseTime is null when the source time is 0; acknowledged is
 * only set when built from purchase JSON, otherwise it stays false.
 */
public class PurchaseInfo {
    /**
     * The order ID of the order.
     */
    public String orderId;
    /**
     * The application package from which the purchase originated.
     */
    public String packageName;
    /**
     * The item's product identifier.
     */
    public String productId;
    /**
     * The time the product was purchased, in milliseconds since the epoch
     * (January 1, 1970).
     */
    public Date purchaseTime;
    /**
     * The purchase state of the order.
     *
     * @see PurchaseState
     */
    public PurchaseState purchaseState;
    /**
     * Returns a developer-specified string that contains
     * supplemental information about an order. The string is set by
     * the developer who initiated the purchase.
     */
    public String developerPayload;
    /** A token that uniquely identifies a purchase for a given product and user pair. */
    public String purchaseToken;
    /**
     * Indicates whether the subscription renews automatically.
     */
    public boolean autoRenewing;
    /**
     * is acknowledged purchase
     */
    public boolean acknowledged;
}
