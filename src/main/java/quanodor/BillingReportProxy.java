/*
 * Public static forwarders to BillingEventReporter's four generic event methods. Each passes the
 * caller's Bundle through unchanged, so event ids and the null-client rule stay in
 * BillingEventReporter.
 */
package quanodor;

import android.os.Bundle;

public class BillingReportProxy {

    public static void reportPrimaryEvent(Bundle bundle) {
        BillingEventReporter.reportPrimaryEvent(bundle);
    }

    public static void reportSecondaryEvent(Bundle bundle) {
        BillingEventReporter.reportSecondaryEvent(bundle);
    }

    public static void reportTertiaryEvent(Bundle bundle) {
        BillingEventReporter.reportTertiaryEvent(bundle);
    }

    public static void reportQuaternaryEvent(Bundle bundle) {
        BillingEventReporter.reportQuaternaryEvent(bundle);
    }
}
