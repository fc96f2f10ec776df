/*
 * Only openPhotoEditorForResult checks its input. The photo helpers without a filter index pass 0,
 * and the cutout helper always passes false as its last flag.
 */
package com.fennomex.camera.lite;

import android.app.Activity;
import android.content.Context;

import com.belsaren.quanodor.free.model.DownloadTask;

import defPackage.CutoutEditActivity;
import defPackage.PhotoEditActivity;

/**
 * Thin entry points that forward to the editor activities. The picture's path is passed through
 * unchanged.
 */
public class AdLauncher {

    public static void openCutoutEditor(Context context, DownloadTask model, String imagePath) {
        CutoutEditActivity.launchProjectEdit(context, model, imagePath, false);
    }

    /**
     * Same as openPhotoEditorAt with filterIndex 0.
     */
    public static void openPhotoEditor(Context context, String imagePath, String from, String style) {
        PhotoEditActivity.start(context, imagePath, from, style, 0);
    }

    /**
     * Adds the isResult flag on top of the auto-finish launcher; the filter index stays 0.
     */
    public static void openPhotoEditorAutoFinish(Context context, String imagePath, String from, String style, boolean isResult) {
        PhotoEditActivity.startWithAutoFinish(context, imagePath, from, style, 0, isResult);
    }

    public static void openPhotoEditorAt(Context context, String imagePath, String from, String style, int filterIndex) {
        PhotoEditActivity.start(context, imagePath, from, style, filterIndex);
    }

    /**
     * Unlike openPhotoEditorAt, this goes to the screenshot entry point while keeping the caller's
     * filter index.
     */
    public static void openPhotoEditorFromScreenShot(Context context, String imagePath, String from, String style, int filterIndex){
        PhotoEditActivity.startFromScreenShot(context, imagePath, from, style, filterIndex);

    }

    /**
     * Takes an Activity and a requestCode instead of a plain Context; a null activity returns
     * without starting anything.
     */
    public static void openPhotoEditorForResult(Activity activity, int requestCode, String imagePath, String from, String style) {
        if (activity == null) {
            return;
        }
        PhotoEditActivity.startForResult(activity, requestCode, imagePath, from, style);
    }
}
