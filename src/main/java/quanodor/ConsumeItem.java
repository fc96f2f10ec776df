package quanodor;

/**
 * One purchase to verify with the IAP server: the product and its order data (the purchase token).
 */
public class ConsumeItem {
    private final String productId;
    private final String type;

    public ConsumeItem(String productId, String type) {
        this.productId = productId;
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }
}
