package com.peltevio.sdk.push;

import android.os.Looper;

import quanodor.Dispatcher;
import quanodor.MessageHandler;

/**
 * Stand-in for the push SDK (com.peltevio.sdk.push; not served, and there is no push server here).
 * PushSdk.init starts its parts; a message arrives through receive (a test or an example calls it
 * in place of the push server), which hands it on the main thread (the app's MessageHandler, what
 * 150) to the app's dispatchers: PushMessageHandler posts the notification, and its tap
 * (PushClickReceiver) tells the app's PushListener.
 */
public final class PushComponent {
    private static final PushComponent INSTANCE = new PushComponent();
    private volatile boolean started;

    public static PushComponent getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
    }

    /** A push message: false (dropped) until the SDK has started. */
    public boolean receive(String id, String title, String url, boolean isDeepLink, int themeType) {
        if (!started) return false;
        Dispatcher message = new Dispatcher(id, title, url, isDeepLink, themeType);
        return new MessageHandler(message, Looper.getMainLooper()).sendEmptyMessage(150);
    }
}
