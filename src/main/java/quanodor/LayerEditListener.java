package quanodor;

import com.ellevan.bean.Layer;
import com.ellevan.edit.ui.sticker.StickerInfo;

/**
 * What the story canvas tells its board about the layers: a touch while editing is blocked, the
 * selected layer (null for the background), a finished gesture with its history code (-1 for
 * none), and each kind of edit on the selected layer, once per gesture.
 */
public interface LayerEditListener {
    void onLayerTouched();

    void onLayerClick(Layer layer);

    void onLayerEdited(Layer layer, StickerInfo stickerInfo, int code);

    void onLayerDoubleClick(Layer layer);

    void onLayerReplace(Layer layer);

    void onLayerDelete(Layer layer);

    void onLayerEdit(Layer layer);

    void onLayerRotate(Layer layer);

    void onLayerAdjust(Layer layer);

    void onLayerMove(Layer layer);

    void onLayerZoom(Layer layer);

    void onLayerSubMove(Layer layer);
}
