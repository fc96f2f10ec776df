package quanodor;

/**
 * Holds an error code and message, and only these two have getters.
 */
public class ErrorInfo {
    private int code;
    private String message;
    private String extra;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
