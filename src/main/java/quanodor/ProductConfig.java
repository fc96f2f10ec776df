/*
 * Lazily created singleton over the vega_product.json config. Every getProducts call reparses the
 * inherited content string into a new ProductInfo list through ProductJsonParser, so no parsed
 * result is kept between calls.
 */
package quanodor;

import java.util.List;

public class ProductConfig extends JsonConfig {
    private static volatile ProductConfig sInstance;

    public static ProductConfig getInstance() {
        if (sInstance == null) {
            synchronized (ProductConfig.class) {
                if (sInstance == null) {
                    sInstance = new ProductConfig();
                }
            }
        }
        return sInstance;
    }

    private ProductConfig() {
        super("vega_product.json");
    }

    public List<ProductInfo> getProducts() {
        return ProductJsonParser.parseProducts(ProductJsonParser.parseJsonArray(content));
    }
}
