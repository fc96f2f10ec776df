package quanodor;

import com.fennomex.camera.lite.puzzle.PuzzleResult;

/**
 * The photo editor's album menu (id 10001): a photo was picked to edit instead, and the panel
 * was dragged (its offset moves the canvas) or changed state.
 */
public interface GalleryMenuCallback extends BaseCallback {
    void onImageSelected(PuzzleResult result);

    void onPanelDrag(int progress, float translationY, int action);

    void onPanelStateChanged(int progress);
}
