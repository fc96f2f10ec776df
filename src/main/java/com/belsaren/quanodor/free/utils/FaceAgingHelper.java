/*
 * Produces aged versions of a photo. Faces are detected on the calling thread, then a background
 * task takes landmarks from one face and applies a wrinkle mask to a fresh copy of the source for
 * each strength entry. The outcome goes to the FaceAgingCallback: early failures are reported
 * synchronously on the caller's thread, results from the background thread.
 */
package com.belsaren.quanodor.free.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import bolts.Task;

import com.huawei.hms.mlsdk.face.MLFace;
import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.CameraApp;

public class FaceAgingHelper {
    public static void applyAging(final Bitmap srcBitmap, final int[] strength, final FaceAgingCallback callback) {
        if (strength == null) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        // Detection runs synchronously on the caller's thread, before any background work starts;
        // a null or empty result reports failure at once.
        final SparseArray<MLFace> faceSparseArray = FaceDetector.detectFaces(srcBitmap);
        if (faceSparseArray == null || faceSparseArray.size() == 0) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        Task.callInBackground(() -> {
            // Only the face stored under key 0 is used, and its 106 landmark coordinates are
            // shared by every result.
            float[] landmarks = FaceDetector.extractLandmarks(faceSparseArray.get(0));
            Resources res = CameraApp.getGlobalContext().getResources();
            // The array length sets the result count: a 4-element array yields 4 images, made with
            // masks 50, 60 and 70, and again 70 for index 3.
            Bitmap[] result = new Bitmap[strength.length];
            // the mask carries over to later results when no new one is loaded
            Bitmap mask = null;
            for (int i = 0; i < strength.length; ++i) {
                switch (i) {
                    case 0:
                        Drawable agingWrinkleDrawable = res.getDrawable(R.drawable.mask_50);
                        if (agingWrinkleDrawable instanceof BitmapDrawable) {
                            mask = ((BitmapDrawable) agingWrinkleDrawable).getBitmap();
                        }
                        break;
                    case 1:
                        agingWrinkleDrawable = res.getDrawable(R.drawable.mask_60);
                        if (agingWrinkleDrawable instanceof BitmapDrawable) {
                            mask = ((BitmapDrawable) agingWrinkleDrawable).getBitmap();
                        }
                        break;
                    case 2:
                        agingWrinkleDrawable = res.getDrawable(R.drawable.mask_70);
                        if (agingWrinkleDrawable instanceof BitmapDrawable) {
                            mask = ((BitmapDrawable) agingWrinkleDrawable).getBitmap();
                        }
                        break;
                    default:
                        break;
                }
                // Each pass works on its own mutable ARGB_8888 copy, so srcBitmap stays unchanged
                // while the native call writes into the result.
                result[i] = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                FaceCVUtil.faceAging(mask, result[i], landmarks, landmarks.length, 0.3f);
            }

            // This runs on the background thread, so any UI work in onResult must be posted to the
            // main thread by the receiver.
            if (callback != null) {
                callback.onResult(result);
            }
            return null;
        });
    }
}
