// Part of the billing wrapper stand-in (org.trade.billing): the answer to a product details query.
package quanodor;

import java.util.List;

public interface ProductsCallback {
    void onSuccess(List<ProductDetail> products);

    void onFailure(BillingResult result);
}
