/*
 * Static helpers that get the application context from CameraApp and read the app's identity from
 * the platform. They cover the package name, ANDROID_ID, the manifest channel, the package version
 * and install times, the process name and the HTTP user agent. Each call goes back through
 * getContext to CameraApp.getGlobalContext(), so these helpers need that context to be available
 * when called.
 */
package quanodor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import com.belsaren.quanodor.free.CameraApp;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The process-wide context and the app's identity (ids, version, channel, process), reached
 * through the Application, {@link CameraApp}.
 */
public class AppContext {

    public static Context getContext() {
        return CameraApp.getGlobalContext();
    }

    public static Context get() {
        return getContext();
    }

    public static Context getApplicationContext() {
        return getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static Context getCurrentContext() {
        return getContext();
    }

    public static Application getApplication() {
        return CameraApp.getApplication();
    }

    public static String getAppId() {
        return getContext().getPackageName();
    }

    public static String getDeviceId() {
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes "" so callers can compare or concatenate it without a check.
        return id == null ? "" : id;
    }

    public static String getCid() {
        return getDeviceId();
    }

    public static List<String> getTags() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    /** The install channel: the manifest's meta-data "channel", or "" when it has none. */
    public static String getChannel() {
        try {
            Bundle meta = getContext().getPackageManager()
                    .getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object v = meta == null ? null : meta.get("channel");
            return v == null ? "" : String.valueOf(v);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getChannelId() {
        return getChannel();
    }

    private static PackageInfo packageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // For an unknown package this returns an empty PackageInfo, so the getters below read
            // 0 or null instead of throwing.
            return new PackageInfo();
        }
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    /** First install time in ms, as text. */
    public static String getActivateTime() {
        return String.valueOf(packageInfo().firstInstallTime);
    }

    /** True until the app is first updated. */
    public static boolean isNewUser() {
        PackageInfo info = packageInfo();
        // Install and update times stay equal until the first update; an empty PackageInfo has
        // both at 0 and so also counts as new.
        return info.firstInstallTime == info.lastUpdateTime;
    }

    public static String getProcessName() {
        // From API 28 the platform names the process directly; older releases scan the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) return Application.getProcessName();
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == pid) return p.processName;
            }
        }
        // Falls back to the package name, which isMainProcess then treats as the main process.
        return getContext().getPackageName();
    }

    public static boolean isMainProcess() {
        // A process declared with its own name, e.g. "pkg:remote", compares false.
        return getContext().getPackageName().equals(getProcessName());
    }

    public static String getUserAgent() {
        String ua = System.getProperty("http.agent");
        // Without the system's http.agent property, the package name serves as the agent.
        return ua == null ? getContext().getPackageName() : ua;
    }

    /** The key's value in the properties file of that name in the app's files dir, else def. */
    public static String getPropValue(String file, String key, String def) {
        File f = new File(getContext().getFilesDir(), file);
        // A missing file, or one that fails to load, yields def rather than an error.
        if (!f.isFile()) return def;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        } catch (Exception e) {
            return def;
        }
        return p.getProperty(key, def);
    }

    public static void logEvent(String tag, int eventId, Bundle bundle) {
        // Writes only to Logcat at info level, with the id and the Bundle's toString.
        Log.i(tag, eventId + " " + bundle);
    }
}
