/*
 * Receives the outcome of an aging run: the result bitmaps, or a failure.
 */
package com.belsaren.quanodor.free.utils;

import android.graphics.Bitmap;

public interface FaceAgingCallback {
    void onResult(Bitmap[] bitmap);

    void onFailed();
}
