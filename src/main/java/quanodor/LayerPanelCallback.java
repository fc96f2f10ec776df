/*
 * Callback for a layer panel covering add, remove and select, undo and redo, clearing, and access
 * to the layer list and manager.
 */
package quanodor;

import com.fennomex.camera.lite.sticker.layer.ILayer;

import java.util.List;

public interface LayerPanelCallback extends BaseCallback {
    void onLayerAdded(ILayer layer);

    void onLayerRemoved(ILayer layer);

    void onLayerSelected(ILayer layer);

    void onEnabledChanged(boolean enabled);

    /**
     * close defaults to doing nothing, while save is redeclared abstract below, so every
     * implementation must supply save.
     */
    @Override
    default void close() {
    }

    default void onDismiss() {
    }

    void onShow();

    void onRefresh();

    void onUndo();

    void onRedo();

    void onClear();

    List<ILayer> getLayers();

    StickerLayerManager getLayerManager();

    BackgroundLayerElement getLayerElement();

    @Override
    void save();
}
