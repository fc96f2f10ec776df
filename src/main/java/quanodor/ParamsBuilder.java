package quanodor;

/**
 * The record of one payment for the billing funnel events: PaymentReporter fills it at the start of
 * a payment and BillingEventReporter sends its fields with each payment event.
 */
public class ParamsBuilder extends ElapsedTimer {
    public String orderType;
    public String payStyle;
    public String payType;
    public long freeTrial;
    public String productId;
    public double amount;
    public long quantity;
    public String unitId;
    public String strategyId;
    public String orderId;
    public String verifyType;
}
