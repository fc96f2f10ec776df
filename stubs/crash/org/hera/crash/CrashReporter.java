package org.hera.crash;

import android.app.Application;
import android.content.Intent;
import android.util.Log;
import defPackage.CrashUploadBean;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the vendor crash reporter (not served; see README): init installs an
 * uncaught-exception handler that asks the app's CrashHandler, writes each crash and each
 * reported exception to files/crash/ in the app's folder, and hands each crash to the app's
 * HeraCrashService, which uploads it (at most one an hour).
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
            upload(info);
            if (handler != null) handler.onCrashHandled(info, thread, throwable);
            if (action == CrashHandler.Action.CONTINUE && previous != null) previous.uncaughtException(thread, throwable);
        });
    }

    public static void reportException(Throwable throwable) {
        Log.w("CrashReporter", throwable);
        write("exception", new CrashInfo(Thread.currentThread(), throwable));
    }

    private static void upload(CrashInfo info) {
        CrashUploadBean bean = new CrashUploadBean();
        bean.appName = config.appName;
        bean.versionName = config.versionName;
        bean.versionCode = config.versionCode;
        bean.channel = config.getChannel();
        bean.threadName = info.threadName;
        bean.stackTrace = info.stackTrace;
        bean.time = info.time;
        try {
            config.application.startService(new Intent().setClassName(config.application, "defPackage.HeraCrashService")
                    .putExtra("upload_bean", bean)
                    .putExtra("process", Application.getProcessName()));
        } catch (RuntimeException ignored) {
            // the service cannot start now: the crash stays in files/crash/
        }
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
