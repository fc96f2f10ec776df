package com.belsaren.quanodor.free.utils;

/**
 * The JNI binding of the ncnn face-detection model that NcnnModelHolder hands out: InitFaceDet
 * loads the model files copied into the given folder. Its native library is not in this build
 * (no native code runs here), and nothing calls it yet.
 */
public class NcnnModel {
    public native void InitFaceDet(String modelDir);
}
