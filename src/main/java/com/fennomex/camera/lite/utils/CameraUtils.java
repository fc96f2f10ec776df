package com.fennomex.camera.lite.utils;

import android.hardware.Camera;

/** Camera queries of the settings page. */
public class CameraUtils {

    /** True when one of the device's cameras faces the user; info is filled for each camera asked. */
    public static boolean hasFrontCamera(Camera.CameraInfo info) {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
