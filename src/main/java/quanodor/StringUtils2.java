package quanodor;

import android.text.TextUtils;

/** Null-safe string checks. */
public class StringUtils2 {

    public static boolean isEmpty(CharSequence s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && !part.isEmpty() && s.contains(part);
    }

    /** Index of part in s, or -1 when either is empty. */
    public static int indexOf(CharSequence s, String part) {
        String text = s == null ? null : s.toString();
        return contains(text, part) ? text.indexOf(part) : -1;
    }

    /** Whether the path of the link is path, optionally ignoring case. */
    public static boolean matchesPath(String link, String path, boolean ignoreCase) {
        if (link == null || path == null) return false;
        String p = android.net.Uri.parse(link).getPath();
        return p != null && (ignoreCase ? p.equalsIgnoreCase(path) : p.equals(path));
    }
}
