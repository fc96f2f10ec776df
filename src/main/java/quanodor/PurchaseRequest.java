package quanodor;

import java.util.UUID;

public class PurchaseRequest extends ElapsedTimer {
    /**
     * 系统生成的唯一的id
     */
    public String requestId;
    /** Product ID for the product to be purchased. */
    public String productId;
    /**
     * Generated identifier for the purchase attempt, that acts as a transaction ID.
     */
    public String orderId;
    /**
     * A token that uniquely identifies a purchase for a given product and user pair.
     */
    public String purchaseToken;
    /**
     * Returns a developer-specified string that contains
     * supplemental information about an order. The string is set by
     * the developer who initiated the purchase.
     */
    public String developerPayload;
    public boolean verifyOnly;

    /**
     * A fresh random UUID per instance, so two requests for the same product still carry distinct
     * requestIds; the other fields stay null or false until set.
     */
    public PurchaseRequest() {
        requestId = UUID.randomUUID().toString();
    }
}
