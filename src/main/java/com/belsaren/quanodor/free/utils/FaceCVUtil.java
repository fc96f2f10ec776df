/*
 * Loads the faceCV native library when the class is first used. It exposes one aging call, which
 * takes a mask bitmap, a destination bitmap, a landmark array with its length, and an alpha.
 */
package com.belsaren.quanodor.free.utils;

import android.graphics.Bitmap;

import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.utils.NativeLibLoader;

public class FaceCVUtil {

    static {
        NativeLibLoader.loadNativeLibrary(CameraApp.getGlobalContext(), "faceCV");
    }
    public static native void faceAging(Bitmap maskbm, Bitmap dstbm, float[] landmark, int landmarkLength, float alpha);
}
