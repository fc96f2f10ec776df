// Stand-in for the ad SDKs' error value: a code and a message (see the ads stand-in in README).
package quanodor;

public class AdError {
    /** No ad is available for the request (the stand-in networks never fill). */
    public static final String NO_FILL = "1001";

    public final String code;
    public final String message;

    public AdError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError{" + code + ", " + message + "}";
    }
}
