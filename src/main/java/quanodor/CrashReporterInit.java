/*
 * Sets up crash reporting with a config built from the app name, a fixed version string, 8 and
 * true, while app id, device id and channel come from AppContext. The installed handler only
 * intervenes on non-main threads, for throwables whose message contains one of two known texts and
 * whose thread's top stack frame lies in the com.google.android.gms package. Those are reported
 * through reportException and the handler returns SKIP; every other crash returns CONTINUE.
 */
package quanodor;

import android.app.Application;
import android.os.Looper;

import com.ptu.photoeditor.R;

import org.hera.crash.CrashConfig;
import org.hera.crash.CrashHandler;
import org.hera.crash.CrashInfo;
import org.hera.crash.CrashReporter;

public class CrashReporterInit {

    public static void init(final Application application) {
        final CrashConfig config = new CrashConfig(application,
                application.getString(R.string.app_name), "1.0.4.1010", 8,
                true) {

            @Override
            public String getAppId() {
                return AppContext.getAppId();
            }

            @Override
            public String getDeviceId() {
                return AppContext.getDeviceId();
            }

            @Override
            public String getChannel() {
                return AppContext.getChannel();
            }
        };
        config.setCrashHandler(new CrashHandler() {
            @Override
            public Action onCrash(Thread thread, Throwable throwable) {
                // Crashes on the main thread never reach the filter and always return CONTINUE.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    String errorMessage = throwable.getMessage();
                    // A null message skips the filter and goes straight to CONTINUE.
                    if (errorMessage != null
                            && (errorMessage.contains("Results have already been set")
                            || errorMessage.contains("Attempt to invoke interface method 'void com.google.android.gms.ads.internal.webview.i.d()' on a null object reference"))) {
                        // The stack is read from the crashing thread. The length check avoids
                        // indexing an empty array, and an empty stack returns CONTINUE.
                        StackTraceElement[] stackTraceElements = thread.getStackTrace();
                        if (stackTraceElements.length > 0 && stackTraceElements[0].toString().contains("com.google.android.gms")) {
                            reportCrash(throwable);
                            // The throwable is reported through reportException before SKIP is
                            // returned, so these cases are still recorded.
                            return Action.SKIP;
                        }
                    }
                }
                return Action.CONTINUE;
            }

            @Override
            public void onCrashHandled(CrashInfo crashInfo, Thread thread, Throwable throwable) {
            }

            private void reportCrash(Throwable throwable) {
                CrashReporter.reportException(throwable);
            }
        });
        // The handler is attached before init, so the config passed here already carries it.
        CrashReporter.init(application, config);
    }

}
