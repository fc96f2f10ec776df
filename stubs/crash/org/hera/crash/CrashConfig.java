/*
 * Holds the application, version details and crash handler that CrashReporter reads.
 */
package org.hera.crash;

import android.app.Application;

/** Stand-in for the crash reporter's settings (not served; see CrashReporter). */
public abstract class CrashConfig {
    final Application application;
    final String appName;
    final String versionName;
    final int versionCode;
    CrashHandler handler;

    public CrashConfig(Application application, String appName, String versionName, int versionCode, boolean debug) {
        this.application = application;
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public abstract String getAppId();

    public abstract String getDeviceId();

    public abstract String getChannel();

    public void setCrashHandler(CrashHandler handler) {
        this.handler = handler;
    }
}
