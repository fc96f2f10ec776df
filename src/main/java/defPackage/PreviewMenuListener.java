/*
 * Callback for the preview tool, id 10016. Close puts cachedBitmap back on the canvas, and save
 * records a history node only when the canvas no longer shows cachedBitmap. Both detach the
 * preview listener and hide the preview button.
 */
package defPackage;

import android.graphics.Bitmap;
import android.view.View;

import quanodor.PreviewMenuCallback;

class PreviewMenuListener implements PreviewMenuCallback {
    final PhotoEditPage editPage;
    private EditCanvasView.PreviewListener previewListener;
    Bitmap cachedBitmap;
    private Bitmap previewBitmap;

    PreviewMenuListener(PhotoEditPage photoEditPage) {
        this.editPage = photoEditPage;
        previewListener = new PreviewBitmapListener(this);
    }

    @Override
    public void close() {
        previewBitmap = null;
        if (cachedBitmap != null) {
            editPage.editCanvasView.setBitmap(cachedBitmap);
        }
        editPage.editCanvasView.setOnPreviewListener(null);
        editPage.refreshAfterMenuClose();
        editPage.editCanvasView.setPreviewBtnVisibility(View.INVISIBLE);
    }

    @Override
    public void save() {
        editPage.editCanvasView.setPreviewBtnVisibility(View.INVISIBLE);
        editPage.editCanvasView.setOnPreviewListener(null);
        editPage.refreshAfterMenuClose();
        // This compares references, so any other bitmap object on the canvas counts as a change.
        if (cachedBitmap != editPage.editCanvasView.getBackgroundBitmap()) {
            editPage.saveEditState();
            editPage.refreshUndoRedo();
        }
        previewBitmap = null;
    }
}
