/*
 * Callback contract notified when a layer's order, matrix or level changes, and when everything is
 * reset.
 */
package defPackage;

import android.graphics.Matrix;

import com.fennomex.camera.lite.sticker.layer.ILayer;

/**
 * layer callback
 */
public interface LayerChangeCallback {
    void onLayerOrderChanged(ILayer layer, int operation);

    void onLayerMatrixChanged(ILayer layer, Matrix matrix);

    void onLayerLevelChanged(ILayer layer, int level);

    void onReset();

}
