/*
 * Records time, thread name and stack trace when built.
 */
package org.hera.crash;

import android.util.Log;

/** Stand-in: one recorded crash (see CrashReporter). */
public class CrashInfo {
    public final long time;
    public final String threadName;
    public final String stackTrace;

    CrashInfo(Thread thread, Throwable throwable) {
        time = System.currentTimeMillis();
        threadName = thread == null ? "" : thread.getName();
        stackTrace = Log.getStackTraceString(throwable);
    }
}
