package org.hera.crash;

import android.app.Application;
import android.util.Log;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the vendor crash reporter (not served; see README): init installs an
 * uncaught-exception handler that asks the app's CrashHandler, writes each crash and each
 * reported exception to files/crash/ in the app's folder, and sends nothing anywhere.
 */
public class CrashReporter {

    private static CrashConfig config;

    public static void init(Application application, CrashConfig crashConfig) {
        config = crashConfig;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            CrashHandler handler = crashConfig.handler;
            CrashHandler.Action action = handler == null ? CrashHandler.Action.CONTINUE : handler.onCrash(thread, throwable);
            CrashInfo info = new CrashInfo(thread, throwable);
            write("crash", info);
            if (handler != null) handler.onCrashHandled(info, thread, throwable);
            if (action == CrashHandler.Action.CONTINUE && previous != null) previous.uncaughtException(thread, throwable);
        });
    }

    public static void reportException(Throwable throwable) {
        Log.w("CrashReporter", throwable);
        write("exception", new CrashInfo(Thread.currentThread(), throwable));
    }

    private static void write(String kind, CrashInfo info) {
        if (config == null) return;
        File dir = new File(config.application.getFilesDir(), "crash");
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, kind + "-" + info.time + ".txt"))) {
            w.write(config.appName + " " + config.versionName + " (" + config.versionCode + ") "
                    + config.getChannel() + " " + info.threadName + "\n" + info.stackTrace);
        } catch (IOException ignored) {
            // nowhere to keep it
        }
    }
}
