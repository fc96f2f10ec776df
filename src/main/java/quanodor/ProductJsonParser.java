/*
 * Turns a JSON array response into ProductInfo objects. parseJsonArray parses the text, and
 * parseProducts reads each element, requiring some fields and defaulting the rest. A null array
 * from a failed parse yields an empty list, so the two methods can be chained without a null
 * check.
 */
package quanodor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductJsonParser {
    /**
     * Prints the stack trace and returns null when the text is not a valid JSON array.
     */
    public static JSONArray parseJsonArray(String responseString) {
        JSONArray array = null;
        try {
            array = new JSONArray(responseString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    public static List<ProductInfo> parseProducts(JSONArray arr) {
        List<ProductInfo> allProducts = new ArrayList<>();
        if (arr == null) {
            return allProducts;
        }
        // An element that is not an object, or that lacks productId, unitId, productType or
        // verifyType, throws JSONException and is skipped. The result can therefore be shorter
        // than the array, and it keeps the order of the elements that pass.
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject product = arr.getJSONObject(i);
                String productId = product.getString("productId");
                String unitId = product.getString("unitId");
                int productType = product.getInt("productType");
                int verifyType = product.getInt("verifyType");
                // Each optional field defaults to an empty string or zero when it is absent or
                // cannot be read as the expected type.
                String oldProductId = "";
                try {
                    oldProductId = product.getString("oldProductId");
                } catch (Exception ignored) {
                }
                String strategyId = "";
                try {
                    strategyId = product.getString("strategyId");
                } catch (Exception ignored) {
                }
                long duration = 0;
                try {
                    duration = product.getLong("duration");
                } catch (Exception ignored) {
                }
                long expireTime = 0;
                try {
                    expireTime = product.getLong("expiryTimeMillis");
                } catch (Exception ignored) {
                }
                long serverTime = 0;
                try {
                    serverTime = product.getLong("serverTime");
                } catch (Exception ignored) {
                }
                double price = 0;
                try {
                    price = product.getDouble("price");
                } catch (Exception ignored) {
                }
                // Any verifyType other than 1 is stored as 0, so values such as 2 or -1 become 0.
                if (verifyType != 1) {
                    verifyType = 0;
                }
                ProductInfo p = new ProductInfo();
                p.setProductId(productId);
                p.setUnitId(unitId);
                p.setPrice(price);
                p.setStrategyId(strategyId);
                p.setProductType(ProductType.fromValue(productType));
                p.setVerifyType(verifyType);
                p.setSubsDuration(duration);
                p.setExpiryTimeMillis(expireTime);
                p.setServerTime(serverTime);
                p.setOldProductId(oldProductId);
                allProducts.add(p);
            } catch (JSONException ignored) {
            }
        }
        return allProducts;
    }
}
