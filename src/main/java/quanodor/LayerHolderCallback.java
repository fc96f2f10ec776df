/*
 * Callback that binds watermark data to a layer and releases it.
 */
package quanodor;

import com.fennomex.camera.lite.sticker.layer.ILayer;

import defPackage.WatermarkBean;

public interface LayerHolderCallback extends BaseCallback {
    void onRelease();

    void setLayerBinding(WatermarkBean binding);

    ILayer getLayer();

    default void onUpdate() {
    }
}
