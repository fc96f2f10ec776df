/*
 * Copies a BillingResult into a PurchaseRequest and sends the product-response or
 * product-verify-result event, reporting the result's message as the content id.
 */
package quanodor;

import java.util.List;

public class ProductsReporter {

    public static void reportProductsResponse(PurchaseRequest request, List<String> vendorIds, BillingResult result) {
        request.resultCode = String.valueOf(result.getCode());
        request.packageName = joinList(vendorIds);
        request.contentId = result.getMessage();

        BillingEventReporter.reportResponseProducts(request);
    }

    public static void reportProductsVerifyResult(PurchaseRequest request, String currencyType, List<String> productIds, List<String> vendorIds, BillingResult result) {
        request.resultCode = String.valueOf(result.getCode());
        // For example, [p1, p2] and [v1] give "p1,p2/v1", and two empty lists give "/".
        request.packageName = joinList(productIds) + "/" + joinList(vendorIds);
        request.contentId = result.getMessage();
        request.currencyType = currencyType;
        request.verified = result.getCode() == 200;

        BillingEventReporter.reportProductsVerifyResult(request);
    }

    private static String joinList(List<String> list) {
        // null and an empty list both yield "", so callers may pass either.
        if (list == null || list.size() == 0)
            return "";
        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < list.size(); j++) {
            if (j != 0) {
                builder.append(",");
            }
            builder.append(list.get(j));
        }
        return builder.toString();
    }
}
