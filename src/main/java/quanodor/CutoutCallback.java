package quanodor;

import android.graphics.Bitmap;

/** Receives the picture exported from the editor's canvas (null when the export failed). */
public interface CutoutCallback {
    void onBitmapSaveResult(Bitmap bitmap);
}
