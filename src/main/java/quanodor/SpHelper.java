/*
 * Static one-call reads and writes of single values in a private SharedPreferences file named by
 * each call. Every method opens the file through get, so callers pass the file name and a Context
 * each time, and the class holds no state. Writes go through apply, which updates the in-memory
 * copy at once and saves to disk in the background, so a read right after a put already sees the
 * new value.
 */
package quanodor;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.Set;

/** Values in the named SharedPreferences file. */
public class SpHelper {

    public static SharedPreferences get(String file, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, Context context, String key, boolean def) {
        return get(file, context).getBoolean(key, def);
    }

    public static void putBoolean(String file, Context context, String key, boolean value) {
        get(file, context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String file, Context context, String key, int def) {
        return get(file, context).getInt(key, def);
    }

    public static void putInt(String file, Context context, String key, int value) {
        get(file, context).edit().putInt(key, value).apply();
    }

    public static long getLong(String file, Context context, String key, long def) {
        return get(file, context).getLong(key, def);
    }

    public static void putLong(String file, Context context, String key, long value) {
        get(file, context).edit().putLong(key, value).apply();
    }

    /**
     * Same as putLong; a value stored here must be read back with getLong.
     */
    public static void put(String file, Context context, String key, long value) {
        putLong(file, context, key, value);
    }

    public static String getString(String file, Context context, String key, String def) {
        return get(file, context).getString(key, def);
    }

    public static void putString(String file, Context context, String key, String value) {
        get(file, context).edit().putString(key, value).apply();
    }

    public static Set<String> getStringSet(String file, Context context, String key) {
        // Returns null, not an empty set, when the key is absent.
        return get(file, context).getStringSet(key, null);
    }

    public static void putStringSet(String file, Context context, String key, Set<String> value) {
        get(file, context).edit().putStringSet(key, value).apply();
    }

    /**
     * Removing a key that is not there changes nothing.
     */
    public static void remove(String file, Context context, String key) {
        get(file, context).edit().remove(key).apply();
    }
}
