/*
 * Parses a product-list response. On code 1 the "data" array is handed to ProductJsonParser, and
 * the resulting ProductInfo list becomes the result's data.
 */
package quanodor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListParser extends IapResponseParser<ProductListResult> {
    @Override
    protected ProductListResult createResult() {
        return createProductListResult();
    }

    protected ProductListResult createProductListResult() {
        return new ProductListResult();
    }

    @Override
    protected void fillResult(JSONObject response, ProductListResult bean) {
        fillProductList(response, bean);
    }

    protected void fillProductList(JSONObject response, ProductListResult bean) {
        // optJSONArray yields null when "data" is missing or not an array; that null is passed to
        // parseProducts unchanged.
        JSONArray dataJson = response.optJSONArray("data");
        List<ProductInfo> products = ProductJsonParser.parseProducts(dataJson);
        bean.setData(products);
    }
}
