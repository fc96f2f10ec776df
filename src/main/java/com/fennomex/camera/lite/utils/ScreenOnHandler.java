package com.fennomex.camera.lite.utils;

import android.content.Context;

import defPackage.StarterService;

/** The screen came on (ScreenStateReceiver): the app's starter service is pulled up. */
public class ScreenOnHandler {

    public static void onScreenOn(Context context) {
        StarterService.Companion.startService();
    }
}
