/*
 * Reads and writes flags and counters in the single preferences file opened through SpHelper. The
 * get and put helpers use the app's global context, and every put stores its value with apply.
 */
package quanodor;

import android.content.Context;
import android.content.SharedPreferences;
import com.belsaren.quanodor.free.CameraApp;

/** The app's feature flags and counters, in one SharedPreferences file. */
public class FeatureSwitch {

    private static final String FILE = "feature_switch";

    private static SharedPreferences prefs(Context context) {
        return SpHelper.get(FILE, context);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return prefs(context).edit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs(CameraApp.getGlobalContext()).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, and a get made right after the put already sees
        // the new value in memory.
        getEditor(CameraApp.getGlobalContext()).putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs(CameraApp.getGlobalContext()).getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getEditor(CameraApp.getGlobalContext()).putInt(key, value).apply();
    }
}
