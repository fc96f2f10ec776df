package quanodor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the product data sent with an order verification from the app's product config.
 */
public class ProductJsonBuilder {
    private static final ProductJsonBuilder INSTANCE = new ProductJsonBuilder();

    public static ProductJsonBuilder getInstance() {
        return INSTANCE;
    }

    /**
     * A JSON array with the configured product of this id (empty when it is not configured), in
     * the fields that ProductJsonParser reads.
     */
    public String buildProductList(String productId) {
        JSONArray array = new JSONArray();
        for (ProductInfo info : ProductConfig.getInstance().getProducts()) {
            if (info.getProductId().equals(productId)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", info.getProductId());
                    json.put("unitId", info.getUnitId());
                    json.put("productType", info.getProductType().getValue());
                    json.put("verifyType", info.getVerifyType());
                    json.put("duration", info.getSubsDuration() / 1000L);
                    json.put("price", info.getPrice());
                    json.put("strategyId", info.getStrategyId());
                    json.put("oldProductId", info.getOldProductId());
                    array.put(json);
                } catch (Exception ignored) {
                    // a field that JSON cannot hold leaves the product out
                }
            }
        }
        return array.toString();
    }
}
