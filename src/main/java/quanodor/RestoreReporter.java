/*
 * Restore funnel for one SubscriptionRequest. startRestore creates it and sends the start event,
 * and the caller passes it to the other three methods in order, each filling result fields before
 * sending.
 */
package quanodor;

public class RestoreReporter {

    public static SubscriptionRequest startRestore() {
        SubscriptionRequest request = new SubscriptionRequest();
        BillingEventReporter.reportStartRestore(request);
        return request;
    }

    public static void reportRestoreResult(SubscriptionRequest request, BillingResult result) {
        request.resultCode = String.valueOf(result.getCode());
        request.contentId = result.getMessage();
        BillingEventReporter.reportRestoreResult(request);
    }

    public static void reportRestoreVerify(SubscriptionRequest request) {
        // Reassigns startTime to now so that take_l in the verify-result event measures the
        // verification only.
        long endTs = System.currentTimeMillis();
        request.startTime = endTs;
        BillingEventReporter.reportRestoreVerify(request);
    }

    public static void reportRestoreVerifyResult(SubscriptionRequest request, BillingResult result) {
        request.resultCode = String.valueOf(result.getCode());
        request.contentId = result.getMessage();
        // Verified only for code 200.
        request.verified = result.getCode() == 200;
        BillingEventReporter.reportRestoreVerifyResult(request);
    }

}
