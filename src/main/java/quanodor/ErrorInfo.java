package quanodor;

/**
 * Holds an icon resource and its text, and only these two have getters.
 */
public class ErrorInfo {
    private int iconRes;
    private String text;
    private String extra;

    public ErrorInfo(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
        this.extra = extra;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getText() {
        return text;
    }

}
