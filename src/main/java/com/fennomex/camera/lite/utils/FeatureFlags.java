package com.fennomex.camera.lite.utils;

/** Switches of the photo pipeline. */
public class FeatureFlags {
    /** Whether a processed photo is handed to the media scanner after it is rewritten. */
    public static boolean mediaScanEnabled = true;
}
