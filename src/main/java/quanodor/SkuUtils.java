/*
 * Connects ProductInfo entries with Play Billing SkuDetails. The helpers list ids, match products
 * to the 'inapp' or 'subs' billing type, pair details with products by id, and read prices and
 * trial lengths. Consumable and Permanent products map to 'inapp', and Subscription and
 * ContinuousSubscription map to 'subs'.
 */
package quanodor;

import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class SkuUtils {
    public static List<String> getProductIds(List<ProductInfo> productInfoList) {
        List<String> ids = new ArrayList<>();
        for (ProductInfo info : productInfoList) {
            ids.add(info.getProductId());
        }
        return ids;
    }

    public static List<String> getSkuIds(List<SkuDetails> skuDetailsList) {
        List<String> ids = new ArrayList<>();
        for (SkuDetails details : skuDetailsList) {
            ids.add(details.getSku());
        }
        return ids;
    }

    public static List<String> filterIdsByType(String skuType, List<ProductInfo> products) {
        List<String> ids = new ArrayList<>();
        for (ProductInfo info : products) {
            if (SkuUtils.matchesType(skuType, info.getProductType())) {
                ids.add(info.getProductId());
            }
        }
        return ids;
    }

    /**
     * Output follows the order of skuDetailsList. A SKU with no product of the same id is dropped,
     * and a product with no matching SKU never appears.
     */
    public static List<ProductDetail> pairProductsWithDetails(List<ProductInfo> products, List<SkuDetails> skuDetailsList) {
        List<ProductDetail> details = new ArrayList<>();
        for (SkuDetails skuDetail : skuDetailsList) {
            String skuId = skuDetail.getSku();
            ProductInfo p = SkuUtils.findProductById(skuId, products);
            if (p == null) {
                continue;
            }
            details.add(new ProductDetail(p, skuDetail));
        }
        return details;
    }

    /**
     * Any type other than the two subscription kinds, including null, maps to 'inapp'.
     */
    public static String getBillingType(ProductType productType) {
        return ProductType.Subscription == productType || ProductType.ContinuousSubscription == productType ?
                "subs" : "inapp";
    }

    public static boolean isConsumable(ProductType productType) {
        return ProductType.Consumable == productType;
    }

    /**
     * Returns the currency code of the details, or an empty string when details is null.
     */
    public static String getSkuType(SkuDetails details) {
        return details == null ? "" : details.getPriceCurrencyCode();
    }

    /**
     * The price is stored in micros, so 1,990,000 becomes 1.99; null details give 0.
     */
    public static double getPriceAmount(SkuDetails p) {
        return p == null ?
                0 : p.getPriceAmountMicros() / 1000000d;
    }

    /**
     * Reads the free-trial period, not the billing period, and returns -1 when it is empty. Only
     * the days part is returned, with weeks folded in, so 'P1W' gives 7, 'P3D' gives 3 and 'P1M'
     * gives 0.
     */
    public static int getSubscriptionPeriodDays(ProductDetail productDetail) {
        SkuDetails skuDetails = productDetail.getSkuDetails();
        String periodStr = skuDetails.getFreeTrialPeriod();
        if (TextUtils.isEmpty(periodStr)) {
            return -1;
        }
        Period p = Period.parse(periodStr);
        return p.getDays();
    }

    /**
     * Any other skuType, such as an empty string, matches nothing, so filterIdsByType returns an
     * empty list for it.
     */
    public static boolean matchesType(String skuType, ProductType productType) {
        if (skuType.equals("inapp")) {
            return productType == ProductType.Consumable || productType == ProductType.Permanent;
        }
        if (skuType.equals("subs")) {
            return productType == ProductType.Subscription || productType == ProductType.ContinuousSubscription;
        }
        return false;
    }

    /**
     * Searches the list in order and returns the first product whose id equals productId, or null
     * when none does.
     */
    public static ProductInfo findProductById(String productId, List<ProductInfo> all) {
        for (ProductInfo p : all) {
            if (p.getProductId().equals(productId)) {
                return p;
            }
        }
        return null;
    }
}
