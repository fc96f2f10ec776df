package com.belsaren.quanodor.free;

import android.app.Application;
import android.content.Context;

import com.fennomex.camera.lite.AppEventHandler;
import com.fennomex.camera.lite.deeplink.DeepLinkRouter;
import com.fennomex.camera.lite.utils.ActivityStackUtils;

import quanodor.AppInitializer;
import quanodor.CrashReporterInit;
import quanodor.DeepLinkNavigator;
import quanodor.PushInitializer;

import defPackage.SettingsStore;

import org.adoto.xrg.XrgManager;

/**
 * The Application named in the manifest: holds the process-wide context that the code reaches
 * through its static accessors.
 */
public class CameraApp extends Application {

    /** Delay of the first start's deferred work; HomeActivity sets it to 0 after the first resume. */
    public static long FIRST_START_DELAY = 3000L;

    /** When the wake-up registration ran, for MyWakedReceiver's alive flag. */
    public static long registerWakeTime;

    private static CameraApp sInstance;

    /** Hears the cloud settings' file updates and the keep-alive SDK's start (AppEventHandler). */
    private static final AppEventHandler sEventHandler = new AppEventHandler();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        CrashReporterInit.init(this);
        ActivityStackUtils.register(this);
        ActivityThreadHook.installHandlerHook();
        // The route table is the app's link handler: in-app links (DeepLinkNavigator) go through it.
        DeepLinkNavigator.setNavigationObject(DeepLinkRouter.INSTANCE.getHandler());
        // The modules' start steps (statistics, square, store, share, puzzle, feed, story, editor).
        AppInitializer.initAll(this);
        // Updated settings files (StarterService -> DataDispatcher.dispatch) reach the event handler.
        SettingsStore.logEventWithCallback(sEventHandler, "a_global.prop", "cloud.prop", "gamely_play.json");
        SettingsStore.logEventWithMapCallback(sEventHandler, "mainfunction");
        PushInitializer.initPush();
    }

    /**
     * The cloud settings switched keep-alive on (AppEventHandler.onEvent): the wake-up registration
     * time is kept for MyWakedReceiver, and the xrg SDK gets the handler that starts the helper.
     */
    public static void initKeepAlive() {
        registerWakeTime = System.currentTimeMillis();
        XrgManager.init(sInstance, sEventHandler);
    }

    public static CameraApp getInstance() {
        return sInstance;
    }

    public static Application getApplication() {
        return sInstance;
    }

    public static Context getGlobalContext() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }
}
