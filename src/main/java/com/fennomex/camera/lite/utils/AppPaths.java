package com.fennomex.camera.lite.utils;

import android.content.Context;
import android.os.Environment;
import com.belsaren.quanodor.free.CameraApp;
import java.io.File;

/**
 * Where photos go: the internal folder (DCIM/Camera on the device's storage) and, when a
 * removable SD card is in, the app's folder on it ("" when there is none).
 */
public class AppPaths {

    public static String internalDir;
    public static String internalPath;
    public static String externalDir;
    public static String sdCardPath;
    public static String externalSdCardPath;

    static {
        refresh(CameraApp.getGlobalContext());
    }

    public static synchronized void refresh(Context context) {
        internalDir = FileUtils2.getOutputDirectoryPath();
        internalPath = internalDir;
        String sd = "";
        if (context != null) {
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null && Environment.isExternalStorageRemovable(dir)
                        && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    sd = dir.getAbsolutePath();
                    break;
                }
            }
        }
        externalDir = sd;
        sdCardPath = sd;
        externalSdCardPath = sd;
    }
}
