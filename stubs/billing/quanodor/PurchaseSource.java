// Part of the billing wrapper stand-in (org.trade.billing): where a purchase was started from,
// carried into the payment reports (page variant, pay style, source page, content id).
package quanodor;

public class PurchaseSource {
    private final String payType;
    private final String payStyle;
    private final String fromSource;
    private final String contentId;
    private String orderType;

    public PurchaseSource(String payType, String payStyle, String fromSource, String contentId) {
        this.payType = payType;
        this.payStyle = payStyle;
        this.fromSource = fromSource;
        this.contentId = contentId;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayStyle() {
        return payStyle;
    }

    public String getFromSource() {
        return fromSource;
    }

    public String getContentId() {
        return contentId;
    }

    public String getOrderType() {
        return orderType;
    }

    /** "subscription" or "purchase", set when the billing type is known. */
    public void setType(String orderType) {
        this.orderType = orderType;
    }
}
