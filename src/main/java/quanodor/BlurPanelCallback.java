/*
 * Callback for a blur panel: mode, radius and strength changes, reset, and the current blur data.
 */
package quanodor;

import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;

public interface BlurPanelCallback extends BaseCallback {
    default void onHide() {
    }

    default void onPanelShow() {
    }

    void onReset();

    BlurBean getBlurBean();

    LayerListener getLayerModel();

    void onModeChanged(int i);

    void onRadiusChanged(int i);

    void onStrengthChanged(int i);
}
