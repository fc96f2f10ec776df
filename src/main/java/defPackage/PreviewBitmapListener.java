/*
 * Canvas preview hook for the preview tool. While the preview shows, the canvas displays the menu
 * listener's cachedBitmap, and the background it replaced is put back when the preview hides.
 */
package defPackage;

import android.graphics.Bitmap;

class PreviewBitmapListener implements EditCanvasView.PreviewListener {
    private Bitmap cachedBackground;
    final PreviewMenuListener menuListener;

    PreviewBitmapListener(PreviewMenuListener previewMenuListener) {
        this.menuListener = previewMenuListener;
    }

    @Override
    public void onPreviewShow() {
        // Captured once for each show and hide cycle, so showing again keeps the first background.
        if (cachedBackground == null) {
            cachedBackground = menuListener.editPage.editCanvasView.getBackgroundBitmap();
        }
        if (cachedBackground != menuListener.cachedBitmap) {
            menuListener.editPage.editCanvasView.setBitmap(menuListener.cachedBitmap);
        }
    }

    @Override
    public void onPreviewHide() {
        if (cachedBackground != null) {
            menuListener.editPage.editCanvasView.setBitmap(cachedBackground);
            cachedBackground = null;
        }
    }
}
