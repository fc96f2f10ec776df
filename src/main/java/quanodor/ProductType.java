/*
 * Product kinds with stable int codes 1 to 4, which fromValue maps back to constants.
 */
package quanodor;

public enum ProductType {

    Consumable(1),
    Permanent(2),
    Subscription(3),
    ContinuousSubscription(4);

    private final int value;

    ProductType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Any unknown code, such as 0 or 5, falls back to Consumable instead of failing.
     */
    public static ProductType fromValue(int value) {
        switch (value) {
            case 1:
                return Consumable;
            case 2:
                return Permanent;
            case 3:
                return Subscription;
            case 4:
                return ContinuousSubscription;
            default:
                return Consumable;
        }
    }


}
