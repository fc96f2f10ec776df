package com.fennomex.camera.lite.store;

import android.content.Context;
import com.belsaren.quanodor.free.CameraApp;

/** The store's view of the application: its context. */
public class BaseStoreApp {
    public static Context getGlobalContext() {
        return CameraApp.getGlobalContext();
    }
}
