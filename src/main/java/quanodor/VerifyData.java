/*
 * Holds the "data" object of an order-verification response, filled field by field by
 * OrderVerifyParser. Fields the response omits keep the parser's defaults: empty strings, or 0 for
 * numbers. Only productId and expiryTimeMillis have getters; the other values are visible only
 * through toString.
 */
package quanodor;

public class VerifyData {
    /**
     * 对象类型
     */
    private String kind;
    /**
     * 开发者参数
     */
    private String developerPayload;
    /**
     * 订单号
     */
    private String orderId;

    /**
     * 商品的购买类型
     */
    private int purchaseType;
    /**
     * 表明商品是否被确认
     */
    private int acknowledgementState;
    /**
     * 服务器时间
     */
    private long serverTime;

    /**
     * 商品ID
     */
    private String productId;
    /**
     * 订阅类产品的失效时间
     */
    private long expiryTimeMillis;//毫秒

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Stored as the integer the server sent, with no interpretation here.
     */
    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setAcknowledgementState(int acknowledgementState) {
        this.acknowledgementState = acknowledgementState;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    /**
     * 0 when the response had no expiryTimeMillis.
     */
    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    @Override
    public String toString() {
        return "VerifyData{" +
                "kind='" + kind + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", orderId='" + orderId + '\'' +
                ", purchaseType=" + purchaseType +
                ", acknowledgementState=" + acknowledgementState +
                ", serverTime=" + serverTime +
                ", productId='" + productId + '\'' +
                '}';
    }
}
