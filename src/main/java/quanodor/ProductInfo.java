/*
 * Mutable product record for the billing layer. It holds the server-provided type, verification
 * setting, subscription length, price and ids, plus local flags about verification. PurchaseRecord
 * writes it to JSON with generateProductData and reads it back with parseProductJson.
 */
package quanodor;

public class ProductInfo {
    private String productId;
    private ProductType productType;
    private int verifyType;///是否验证票据，1验证，0不验证
    private long subsDuration;//订阅周期，毫秒
    private long serverTime;//查询发生的时间，毫秒
    private long expiryTimeMillis;//用于存储订阅、折扣促销商品的失效时间
    private boolean verified;//是否已经验证过
    private boolean verify;//原始产品是否需要验证
    private String strategyId; //策略id
    /**
     * Starts as an empty string rather than null.
     */
    private String oldProductId = "";
    private double price;
    private String unitId;

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getOldProductId() {
        return oldProductId;
    }

    public void setOldProductId(String oldProductId) {
        this.oldProductId = oldProductId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public boolean isVerifyEnabled() {
        // Only verifyType 1 counts as enabled; the verify and verified flags are stored separately
        // and never derived from it.
        return verifyType == 1;
    }

    public long getSubsDuration() {
        return subsDuration;
    }

    // 传入秒，保存为毫秒
    public void setSubsDuration(long subsDuration) {
        // Example: 2592000 (30 days in seconds) is stored as 2592000000; getSubsDuration returns
        // that stored value unchanged.
        this.subsDuration = subsDuration * 1000L;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isVerified() {
        // verified records whether a check has already happened, while verify records whether the
        // original product required one; each is set only through its own setter.
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }
}
