package defPackage;

import android.graphics.Matrix;

import com.fennomex.camera.lite.sticker.layer.ILayer;

/** Changes of the edit-mode sticker view's layers that the GL surface follows. */
public interface OnLayerListener {
    void onLayerMatrixChanged(ILayer layer, Matrix baseMatrix);

    void onLayerOrderChanged(ILayer layer, int selectIndex);

    void onLayerLevelChanged(ILayer layer, int level);

    void onReset();
}
