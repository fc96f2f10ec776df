/*
 * Turns the state of a purchase flow into analytics events. The reporter classes first fill a
 * request or ParamsBuilder and then call the matching method here, which copies its fields into a
 * new Bundle and hands it to the shared analytics client. Every funnel event (product fetch,
 * restore, payment) goes out under the same id 84024693 and is told apart by payment_name_s, and
 * each key's suffix (_s, _b, _l, _d) matches the put type used. Start events carry only context
 * fields, while result and verify-result events add result_code_s, content_id_s and take_l, the
 * elapsed time read from the object.
 */
package quanodor;

import android.os.Bundle;
import android.text.TextUtils;

import org.alex.analytics.AnalyticsSdk;
import org.trade.billing.PaymentInfo;

public class BillingEventReporter {

    /**
     * Looked up once when the class loads; if it comes back null, dispatchEvent silently drops
     * every event, because nothing here assigns it again.
     */
    private static AnalyticsClient analytics = AnalyticsSdk.getClient();

    /**
     * Product-request event, sent before any result exists, so it has no result code, content id
     * or take_l; login_status_l carries the request's paused value.
     */
    public static void reportRequestProducts(PurchaseRequest request) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "request_products");
        bundle.putBoolean("verified_b", request.verified);
        bundle.putString("from_source_s", request.fromSource);
        bundle.putBoolean("new_users_b", request.newUser);
        bundle.putLong("login_status_l", request.paused);
        sendEvent(84024693, bundle);
    }

    /**
     * Product-response event; ProductsReporter.reportProductsResponse first fills packageName with
     * the comma-joined vendor ids, resultCode with the result code and contentId with the result
     * message.
     */
    public static void reportResponseProducts(PurchaseRequest request) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "response_products");
        bundle.putBoolean("verified_b", request.verified);
        bundle.putString("package_s", request.packageName);
        bundle.putString("result_code_s", request.resultCode);
        bundle.putString("content_id_s", request.contentId);
        bundle.putLong("take_l", request.getElapsedMillis());

        bundle.putString("from_source_s", request.fromSource);
        bundle.putBoolean("new_users_b", request.newUser);
        bundle.putLong("login_status_l", request.paused);
        sendEvent(84024693, bundle);
    }

    /**
     * Products-verify start event, with the same context-only fields as reportRequestProducts.
     */
    public static void reportProductsVerify(PurchaseRequest request) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "products_verify");
        bundle.putBoolean("verified_b", request.verified);
        bundle.putString("from_source_s", request.fromSource);
        bundle.putBoolean("new_users_b", request.newUser);
        bundle.putLong("login_status_l", request.paused);
        sendEvent(84024693, bundle);
    }

    /**
     * Product verification outcome; ProductsReporter sets packageName to productIds/vendorIds,
     * verified to whether the code was 200, and currencyType, which among the product events only
     * this one sends.
     */
    public static void reportProductsVerifyResult(PurchaseRequest request) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "products_verify_result");
        bundle.putBoolean("verified_b", request.verified);
        bundle.putString("package_s", request.packageName);
        bundle.putString("result_code_s", request.resultCode);
        bundle.putString("content_id_s", request.contentId);
        bundle.putLong("take_l", request.getElapsedMillis());

        bundle.putString("currency_type_s", request.currencyType);
        bundle.putString("from_source_s", request.fromSource);
        bundle.putBoolean("new_users_b", request.newUser);
        bundle.putLong("login_status_l", request.paused);
        sendEvent(84024693, bundle);
    }

    /**
     * Restore start event, sent by RestoreReporter.startRestore immediately after the
     * SubscriptionRequest is created, so it carries only the context fields.
     */
    public static void reportStartRestore(SubscriptionRequest request) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "start_restore");
        bundle.putBoolean("verified_b", request.verified);
        bundle.putString("from_source_s", request.fromSource);
        bundle.putBoolean("new_users_b", request.newUser);
        bundle.putLong("login_status_l", request.paused);
        sendEvent(84024693, bundle);
    }

    /**
     * Restore outcome; resultCode and contentId come from the BillingResult via RestoreReporter,
     * and take_l is the request's elapsed time. Unlike the product events, no package_s is sent.
     */
    public static void reportRestoreResult(SubscriptionRequest request) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "restore_result");
        bundle.putBoolean("verified_b", request.verified);
        bundle.putString("result_code_s", request.resultCode);
        bundle.putString("content_id_s", request.contentId);
        bundle.putLong("take_l", request.getElapsedMillis());
        bundle.putString("from_source_s", request.fromSource);
        bundle.putBoolean("new_users_b", request.newUser);
        bundle.putLong("login_status_l", request.paused);
        sendEvent(84024693, bundle);
    }

    /**
     * Sent by RestoreReporter.reportRestoreVerify right after it reassigns startTime, so where
     * elapsed time counts from startTime, later take_l values are measured from this point.
     */
    public static void reportRestoreVerify(SubscriptionRequest request) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "restore_verify");
        bundle.putBoolean("verified_b", request.verified);
        bundle.putString("from_source_s", request.fromSource);
        bundle.putBoolean("new_users_b", request.newUser);
        bundle.putLong("login_status_l", request.paused);
        sendEvent(84024693, bundle);
    }

    /**
     * Restore verification outcome; verified is true only when RestoreReporter saw code 200.
     */
    public static void reportRestoreVerifyResult(SubscriptionRequest request) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "restore_verify_verify_result");
        bundle.putBoolean("verified_b", request.verified);
        bundle.putString("result_code_s", request.resultCode);
        bundle.putString("content_id_s", request.contentId);
        bundle.putLong("take_l", request.getElapsedMillis());
        bundle.putString("from_source_s", request.fromSource);
        bundle.putBoolean("new_users_b", request.newUser);
        bundle.putLong("login_status_l", request.paused);
        sendEvent(84024693, bundle);
    }

    /**
     * First payment event, sent from PaymentReporter.createPaymentReport with resultCode "0" and
     * quantity 1. It has no order_id_s or take_l because no purchase has returned yet.
     */
    public static void reportStartPayment(ParamsBuilder builder) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "start_payment");
        bundle.putString("order_type_s", builder.orderType);
        bundle.putString("package_s", builder.packageName);
        bundle.putString("pay_style_s", builder.payStyle);
        bundle.putString("pay_type_s", builder.payType);

        bundle.putLong("free_frial_l", builder.freeTrial);
        bundle.putString("product_id_s", builder.productId);
        bundle.putString("currency_type_s", builder.currencyType);
        bundle.putDouble("amount_d", builder.amount);
        bundle.putString("result_code_s", builder.resultCode);

        bundle.putBoolean("verified_b", builder.verified);
        bundle.putString("from_source_s", builder.fromSource);

        bundle.putString("content_id_s", builder.contentId);

        bundle.putLong("quantity_l", builder.quantity);

        bundle.putBoolean("new_users_b", builder.newUser);
        bundle.putLong("login_status_l", builder.paused);

        bundle.putString("unit_id_s", builder.unitId);
        bundle.putString("strategy_id_s", builder.strategyId);

        // Only this start event attaches the static PaymentInfo values, and each is left out
        // entirely when null or empty rather than sent blank.
        putIfNotEmpty(bundle, "user_no_s", PaymentInfo.userNo);
        putIfNotEmpty(bundle, "payload_s", PaymentInfo.payload);

        sendEvent(84024693, bundle);
    }

    /**
     * Payment outcome, with resultCode set first by PaymentReporter.reportPaymentResult. It adds
     * order_id_s and take_l, the builder's elapsed time.
     */
    public static void reportPaymentResult(ParamsBuilder builder) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "payment_result");
        bundle.putString("order_type_s", builder.orderType);
        bundle.putString("package_s", builder.packageName);
        bundle.putString("pay_style_s", builder.payStyle);
        bundle.putString("pay_type_s", builder.payType);

        bundle.putLong("free_frial_l", builder.freeTrial);
        bundle.putString("product_id_s", builder.productId);
        bundle.putString("order_id_s", builder.orderId);
        bundle.putString("currency_type_s", builder.currencyType);
        bundle.putDouble("amount_d", builder.amount);
        bundle.putString("result_code_s", builder.resultCode);

        bundle.putBoolean("verified_b", builder.verified);
        bundle.putString("from_source_s", builder.fromSource);

        bundle.putString("content_id_s", builder.contentId);
        bundle.putLong("take_l", builder.getElapsedMillis());
        bundle.putLong("quantity_l", builder.quantity);

        bundle.putBoolean("new_users_b", builder.newUser);
        bundle.putLong("login_status_l", builder.paused);

        bundle.putString("unit_id_s", builder.unitId);
        bundle.putString("strategy_id_s", builder.strategyId);

        sendEvent(84024693, bundle);
    }

    /**
     * Verification start. verify_type_s is "remote" or "local" as chosen in
     * PaymentReporter.reportPaymentVerify, which also reassigns startTime just before, so take_l
     * here is near zero where elapsed time is read from startTime.
     */
    public static void reportPaymentVerify(ParamsBuilder builder) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "payment_verify");
        bundle.putString("order_type_s", builder.orderType);
        bundle.putString("package_s", builder.packageName);
        bundle.putString("pay_style_s", builder.payStyle);
        bundle.putString("pay_type_s", builder.payType);

        bundle.putLong("free_frial_l", builder.freeTrial);
        bundle.putString("product_id_s", builder.productId);
        bundle.putString("order_id_s", builder.orderId);
        bundle.putString("currency_type_s", builder.currencyType);
        bundle.putDouble("amount_d", builder.amount);
        bundle.putString("result_code_s", builder.resultCode);

        bundle.putBoolean("verified_b", builder.verified);
        bundle.putString("from_source_s", builder.fromSource);

        bundle.putString("content_id_s", builder.contentId);
        bundle.putLong("take_l", builder.getElapsedMillis());
        bundle.putString("verify_type_s", builder.verifyType);
        bundle.putLong("quantity_l", builder.quantity);

        bundle.putBoolean("new_users_b", builder.newUser);
        bundle.putLong("login_status_l", builder.paused);

        bundle.putString("unit_id_s", builder.unitId);
        bundle.putString("strategy_id_s", builder.strategyId);

        sendEvent(84024693, bundle);
    }

    /**
     * Verification outcome with the same keys as reportPaymentVerify; verified is set beforehand
     * to whether the code equals 200, and take_l now spans the verification.
     */
    public static void reportPaymentVerifyResult(ParamsBuilder builder) {
        Bundle bundle = new Bundle();
        bundle.putString("payment_name_s", "payment_verify_result");
        bundle.putString("order_type_s", builder.orderType);
        bundle.putString("package_s", builder.packageName);
        bundle.putString("pay_style_s", builder.payStyle);
        bundle.putString("pay_type_s", builder.payType);

        bundle.putLong("free_frial_l", builder.freeTrial);
        bundle.putString("product_id_s", builder.productId);
        bundle.putString("order_id_s", builder.orderId);
        bundle.putString("currency_type_s", builder.currencyType);
        bundle.putDouble("amount_d", builder.amount);
        bundle.putString("result_code_s", builder.resultCode);

        bundle.putBoolean("verified_b", builder.verified);
        bundle.putString("from_source_s", builder.fromSource);

        bundle.putString("content_id_s", builder.contentId);
        bundle.putLong("take_l", builder.getElapsedMillis());
        bundle.putString("verify_type_s", builder.verifyType);

        bundle.putLong("quantity_l", builder.quantity);

        bundle.putBoolean("new_users_b", builder.newUser);
        bundle.putLong("login_status_l", builder.paused);

        bundle.putString("unit_id_s", builder.unitId);
        bundle.putString("strategy_id_s", builder.strategyId);

        sendEvent(84024693, bundle);
    }

    /**
     * Stand-alone billing check result under its own id 67244405, keyed by name_s instead of
     * payment_name_s and carrying only the code.
     */
    public static void reportCheckBillingResult(String code) {
        Bundle bundle = new Bundle();
        bundle.putString("name_s", "check_billing_result");
        bundle.putString("result_code_s", code);
        sendEvent(67244405, bundle);
    }

    /**
     * The four generic senders pass the caller's Bundle through unchanged, each under its own
     * fixed id; BillingReportProxy exposes them.
     */
    public static void reportPrimaryEvent(Bundle bundle) {
        sendEvent(84017525, bundle);
    }

    public static void reportSecondaryEvent(Bundle bundle) {
        sendEvent(84024949, bundle);
    }

    public static void reportTertiaryEvent(Bundle bundle) {
        sendEvent(84025205, bundle);
    }

    public static void reportQuaternaryEvent(Bundle bundle) {
        sendEvent(84024437, bundle);
    }

    /**
     * Every event passes through here; the null check turns sending into a no-op when no analytics
     * client was obtained.
     */
    public static void dispatchEvent(int aid, Bundle bundle) {
        AnalyticsClient analytics = BillingEventReporter.analytics;
        if (analytics != null) {
            analytics.logEvent(aid, bundle);
        }
    }

    /**
     * All report methods go through here into dispatchEvent, which keeps a single delivery path.
     */
    private static void sendEvent(int aid, Bundle bundle) {
        dispatchEvent(aid, bundle);
    }

    /**
     * TextUtils.isEmpty skips both null and "", so the key is absent from the Bundle rather than
     * present with an empty value.
     */
    private static void putIfNotEmpty(Bundle bundle, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            bundle.putString(key, value);
        }
    }
}
