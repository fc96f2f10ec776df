/*
 * Declares static native methods, implemented in the cvImgProc library. Each takes Bitmaps with
 * numeric parameters and either fills a destination Bitmap, changes one in place or returns a
 * float array.
 */
package com.belsaren.quanodor.free.utils;

import android.graphics.Bitmap;

import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.utils.NativeLibLoader;

public class CVNativeUtil {

    static {
        // Runs once, when the class is first used, so the library is loaded before any native
        // method here can be called. CameraApp's global context must already be available at that
        // moment.
        NativeLibLoader.loadNativeLibrary(CameraApp.getGlobalContext(), "cvImgProc");
    }

    public static native void transferColorBitweenBitmaps(Bitmap srcBitmap, Bitmap dstBitmap, float cScGain, float cScOffset, int cShowOperation);

    public static native void transferLuminaBitweenBitmaps(Bitmap srcBitmap, Bitmap dstBitmap, float tLScaleGain, float tLScaleOffset);

    public static native void release();

    public static native void convertBitmapsSimillar(Bitmap srcBitmap, Bitmap dstBitmap);

    public static native void nativeBlend(Bitmap topBitmap, Bitmap bottomBitmap, int blendMode, float opacity, int blendingMode, boolean firstPixelTransparent);

    public static native void autoEnhance(Bitmap bitmap);

    public static native float[] meanStdDev(Bitmap bitmap, Bitmap maskBitmap, int threshold);

    public static native void adapterSkinColor(Bitmap bmpsrc, Bitmap bmpdst, float factor, int color, float offset);

    public static native void skinColorAdjust(Bitmap bmpsrc, Bitmap bmpdst, int hue, int saturation, int value, float offset);

    public static native void skinSeg(Bitmap bmpsrc, Bitmap bmpDst);

}
