/*
 * Fixed negative error codes, -1 through -6, each paired with a message for local billing
 * failures. BillingResult's enum constructor copies both fields, and toString renders, for
 * example, ErrorCode{message='billing client is not init', code='-4'}.
 */
package quanodor;

public enum BillingErrorCode {

    PURCHASE_DATA_NULL(-1, "purchase data is null or size 0"),

    PURCHASE_PARAM_INVALID(-2, "Invalid purchase parameter"),

    PURCHASE_CACHE_NULL(-3, "purchase cache is null"),

    BILLING_CLIENT_NOT_INIT(-4, "billing client is not init"),

    BILLING_ERROR_CONSUME_FAILED(-5, "billing consume failed"),

    BILLING_SERVER_PRODUCT_NULL(-6, "server product is null"),
    ;

    public int code;
    public String message;

    BillingErrorCode(int code, String message) {

        this.code = code;
        this.message = message;
    }

    @Override
    public final String toString() {
        return "ErrorCode{" + "message='" + this.message + '\'' + ", code='" + this.code + '\'' + '}';
    }
}
