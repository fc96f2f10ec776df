/*
 * Every read and write goes through SpHelper under the one file name below, so all callers of this
 * class share a single key space.
 */
package quanodor;

import android.content.Context;

/** Values in the app's common SharedPreferences file. */
public class PrefsUtils {

    /**
     * Changing this name sends values to a new file and leaves those already saved unread.
     */
    private static final String FILE = "app_prefs";

    public static long getLong(Context context, String key, long def) {
        return SpHelper.getLong(FILE, context, key, def);
    }

    public static void putLong(Context context, String key, long value) {
        SpHelper.putLong(FILE, context, key, value);
    }

    public static String getString(Context context, String key, String def) {
        return SpHelper.getString(FILE, context, key, def);
    }

    public static void putString(Context context, String key, String value) {
        SpHelper.putString(FILE, context, key, value);
    }

    public static void remove(Context context, String key) {
        SpHelper.remove(FILE, context, key);
    }
}
