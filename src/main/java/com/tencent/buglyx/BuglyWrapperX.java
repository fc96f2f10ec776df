/*
 * Sets up Bugly crash reporting at app start, tagging reports with the app's channel, version and
 * cid before initialising with the build's app id.
 */
package com.tencent.buglyx;

import android.app.Application;

import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.crashreport.CrashReport;

import quanodor.AppContext;

public class BuglyWrapperX {
    protected static final String TAG = "BuglyWrapperX";
    private static String baseTinkerId;
    public static final boolean DEBUG = BuildConfig.DEBUG;

    public static void buglyInit(Application application) {
        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel("bg" + AppContext.getChannel());
        strategy.setAppVersion(AppContext.getVersionName());
        // Only the main process uploads reports, as decided by AppContext.isMainProcess().
        strategy.setUploadProcess(AppContext.isMainProcess());
        String xCid = AppContext.getCid();
        CrashReport.putUserData(application, "xCid", xCid);
        Bugly.init(application, BuildConfig.BUGLY_APP_ID, false, strategy);
    }
}
