/*
 * Drives the payment funnel for one ParamsBuilder. createPaymentReport fills it from the purchase
 * source and the product and sends start_payment; the caller then passes the returned builder to
 * reportPaymentResult, reportPaymentVerify and reportPaymentVerifyResult, each of which updates
 * fields before sending.
 */
package quanodor;

public class PaymentReporter {

    public static ParamsBuilder createPaymentReport(PurchaseSource source, ProductDetail productDetail) {

        ParamsBuilder pb = new ParamsBuilder();

        pb.orderType = source.getOrderType();
        // Maps the subscription duration to a period name; any duration not matching a listed
        // length becomes forever.
        pb.packageName = SubscriptionPeriod.fromMillis(productDetail.getSubsDuration()).getValue();
        pb.payStyle = source.getPayStyle();
        pb.payType = source.getPayType();
        pb.freeTrial = SkuUtils.getSubscriptionPeriodDays(productDetail);
        pb.productId = productDetail.getProductId();
        pb.currencyType = SkuUtils.getSkuType(productDetail.getSkuDetails());
        pb.amount = SkuUtils.getPriceAmount(productDetail.getSkuDetails());

        // There is no result yet, so the code stays "0" until a BillingResult overwrites it.
        pb.resultCode = "0";
        pb.fromSource = source.getFromSource();
        pb.contentId = source.getContentId();
        pb.quantity = 1L;
        pb.unitId = productDetail.getProduct().getUnitId();
        pb.strategyId = productDetail.getProduct().getStrategyId();

        BillingEventReporter.reportStartPayment(pb);

        return pb;
    }

    public static void reportPaymentResult(ParamsBuilder pb, BillingResult result) {
        pb.resultCode = String.valueOf(result.getCode());
        BillingEventReporter.reportPaymentResult(pb);
    }

    public static void reportPaymentVerify(ParamsBuilder pb, int verifyWay) {
        pb.resultCode = "0";

        long startTs = System.currentTimeMillis();
        // Restarts the builder's start time so the verify events time the verification rather than
        // the whole payment.
        pb.startTime = startTs;
        // 0 selects remote; every other value is reported as local.
        pb.verifyType = verifyWay == 0 ? "remote" : "local";
        BillingEventReporter.reportPaymentVerify(pb);
    }

    public static void reportPaymentVerifyResult(ParamsBuilder pb, BillingResult result) {
        pb.resultCode = String.valueOf(result.getCode());
        pb.verified = result.getCode() == 200;
        BillingEventReporter.reportPaymentVerifyResult(pb);
    }

}
