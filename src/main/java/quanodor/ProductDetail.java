/*
 * Pairs a ProductInfo from the billing server with the store's SkuDetails for the same product.
 * The id, type, verifyType and subsDuration are copied at construction, so later changes to the
 * ProductInfo show only through getProduct.
 */
package quanodor;

import com.android.billingclient.api.SkuDetails;

public class ProductDetail {
    private ProductInfo product;
    private String productId;
    private ProductType productType;
    private int verifyType;///是否验证票据，1验证，0不验证
    private long subsDuration;//订阅周期
    private SkuDetails skuDetails;

    public ProductDetail(ProductInfo productInfo, SkuDetails skuDetails) {
        this.product = productInfo;

        this.productId = productInfo.getProductId();
        this.productType = productInfo.getProductType();
        this.verifyType = productInfo.getVerifyType();
        // Already in milliseconds, because ProductInfo's setter converts seconds on the way in.
        this.subsDuration = productInfo.getSubsDuration();
        this.skuDetails = skuDetails;
    }

    public String getProductId() {
        return productId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public boolean isVerifyEnabled() {
        // Only 1 enables verification; 0 or any other value does not.
        return verifyType == 1;
    }

    public long getSubsDuration() {
        return subsDuration;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public ProductInfo getProduct() {
        return product;
    }
}
