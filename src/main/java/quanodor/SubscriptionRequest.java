package quanodor;

import java.util.UUID;

public class SubscriptionRequest extends ElapsedTimer {
    /**
     * 系统生成的唯一的id
     */
    public String requestId;
    /** Product ID for the product to be subscribed. */
    public String productId;
    /**
     * A purchase token for the previous subscription that is being
     * replaced.
     */
    public String purchaseToken;
    /**
     * Specifies whether the subscription is to be renewed or first-time
     * opt-in.
     */
    public boolean autoRenew;

    /**
     * As in PurchaseRequest, each instance draws its own random UUID; autoRenew stays false unless
     * the caller sets it.
     */
    public SubscriptionRequest() {
        requestId = UUID.randomUUID().toString();
    }
}
