/*
 * Outcome of a billing step as a code and a message, built from a BillingErrorCode or from raw
 * values. The reporters copy getCode into result codes and compare it with 200 to set verified.
 */
package quanodor;

public class BillingResult {

    public int code;
    public String message;
    /**
     * Starts false in both constructors and changes only through setFlagged.
     */
    public boolean flagged;

    public BillingResult(BillingErrorCode errorCode) {
        this.code = errorCode.code;
        this.message = errorCode.message;
    }

    public BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * True only for codes 1000, 6001 and 6002; every other code, including the negative
     * BillingErrorCode values, gives false.
     */
    public boolean isRecoverable() {
        switch (code) {
            case 1000:
            case 6001:
            case 6002:
                return true;
            default:
                return false;
        }
    }

    @Override
    public String toString() {
        return "BillingError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
