/*
 * Replays undo and redo for sticker layers by re-adding or removing them on a CutoutEditCanvasView
 * and keeping StickerLayerManager and UndoRedoHistory in step. init must be called first, since
 * every other method uses the three fields it sets. applyEdit and revertEdit are mirror images:
 * apply true in one does what apply false does in the other. Adding chooses one of three paths by
 * option.id: 21102 goes to addTextLayer, 21500 to addLayerWithBitmap, and any other id to
 * addStickerLayer.
 */
package quanodor;

import android.graphics.Bitmap;

import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;

import java.util.Map;

import defPackage.CutoutEditCanvasView;
import defPackage.StickerEditView;

public class StickerLayerManager2 {
    private StickerLayerManager layerManager;
    private CutoutEditCanvasView canvasView;
    private UndoRedoHistory history;

    public void init(CutoutEditCanvasView canvasView, StickerLayerManager layerManager, UndoRedoHistory history) {
        this.canvasView = canvasView;
        this.history = history;
        this.layerManager = layerManager;
    }

    /**
     * Restores the layer found for state.key to the saved state and records the state, doing
     * nothing if no layer matches. The view is invalidated now and again in a posted call.
     */
    public void removeLayer(LayerState state) {
        if (state == null) {
            return;
        }

        LayerListener option = state.key;

        ILayer layer = layerManager.findLayerByOption(option);
        if (layer != null) {
            layerManager.restoreLayer(layer, state);
            canvasView.invalidateStickerView();
            canvasView.post(() -> refreshView());
            history.putLayerRecord(state);
        }
    }

    private void refreshView() {
        canvasView.invalidateStickerView();
    }

    public void applyEdit(LayerState state, boolean apply,
                          EditorPresenter presenter,
                          Map<String, StickerInfo> stickers) {
        if (state == null) {
            return;
        }

        LayerListener option = state.key;

        // Re-adding needs state.getBitmap(); without it, nothing is added or recorded.
        if (apply) {
            Bitmap bitmap = state.getBitmap();
            if (bitmap == null) {
                return;
            }
            int type = option.id;
            if (type != 21102) {
                if (type != 21500) {
                    addStickerLayer(state, bitmap, true);
                } else {
                    addLayerWithBitmap(state, bitmap);
                }
            } else {
                addTextLayer(state, stickers);
            }

            history.putLayerRecord(state);
        } else {
            if (option.id != 21500) {
                removeLayerById(presenter, option);
            } else {
                canvasView.getStickerView().postRedraw();
            }
        }
    }

    /**
     * Same steps as applyEdit with apply reversed: apply true removes, and apply false re-adds and
     * records.
     */
    public void revertEdit(LayerState state, boolean apply,
                           EditorPresenter presenter,
                           Map<String, StickerInfo> stickers) {
        if (state == null) {
            return;
        }

        LayerListener option = state.key;

        if (apply) {
            if (option.id != 21500) {
                removeLayerById(presenter, option);
            } else {
                canvasView.getStickerView().postRedraw();
            }
        } else {
            Bitmap bitmap = state.getBitmap();
            if (bitmap == null) {
                return;
            }
            int type = option.id;

            if (type != 21102) {
                if (type != 21500) {
                    addStickerLayer(state, bitmap, true);
                } else {
                    addLayerWithBitmap(state, bitmap);
                }
            } else {
                addTextLayer(state, stickers);
            }

            history.putLayerRecord(state);
        }
    }

    //Sticker添加Mask
    public void addStickerLayer(LayerState state, Bitmap bitmap, boolean flag) {
        // A subIndex of 0 creates a new LayerGroup. Any other value is read as the id of an
        // existing group that receives a mask built from the state's preview bitmap. If that id
        // does not resolve to a LayerGroup, nothing is added, but the view is still invalidated
        // and the state recorded.
        LayerListener option = state.key;
        if (state.subIndex == 0) {
            LayerGroup layerGroup = new LayerGroup(state.data, bitmap);
            layerManager.restoreLayer(layerGroup, state);
            canvasView.getStickerView().appendLayer(layerGroup, flag);
            layerManager.createItem(layerGroup, option.id);
            canvasView.addLayer(layerGroup);

            if (state.childState != null) {
                // The child state is added recursively with a null bitmap; the mask branch ignores
                // that argument and uses its own preview bitmap.
                addStickerLayer(state.childState, null, flag);
            }
        } else {
            ILayer layer = layerManager.findLayerById(state.subIndex);
            if (layer instanceof LayerGroup) {
                LayerGroup group = (LayerGroup) layer;
                MaskLayer maskLayer = group.addMask(state.getPreviewBitmap());
                layerManager.restoreLayer(maskLayer, state);
                layerManager.createItem(maskLayer, option.id);
                canvasView.addLayer(maskLayer);
            }
        }
        canvasView.invalidateStickerView();
        history.putLayerRecord(state);
    }

    /**
     * Returns without adding anything when there is no preview bitmap. The layer takes the saved
     * matrix, full bitmap and frameIndex as its mode, and its item is always registered under
     * 21102 whatever the option id.
     */
    public void addTextLayer(LayerState state, Map<String, StickerInfo> stickers) {
        StickerEditView stickerView = canvasView.getStickerView();
        Bitmap bitmap = state.getPreviewBitmap();
        if (bitmap == null) {
            return;
        }

        MaskLayer maskLayer = stickerView.addSticker(bitmap);
        maskLayer.setMatrix(state.matrix);
        maskLayer.onBitmapSet(state.getBitmap());
        maskLayer.setMode(state.frameIndex);
        // Map.get gives null when no sticker is stored under state.data.id, and that null is what
        // setStickerInfo receives.
        StickerInfo sticker = stickers.get(state.data.id);
        maskLayer.setTarget(state.data.copy());
        // refresh runs before the sticker info is attached to the target.
        maskLayer.refresh();
        maskLayer.getTarget().setStickerInfo(sticker);
        layerManager.createItem(maskLayer, 21102);

        canvasView.addLayer(maskLayer);
    }

    /**
     * Builds a kind-3 group from state.data.copy(), ends sticker editing on the view, registers
     * the item and posts an invalidate. It records no history itself; applyEdit and revertEdit do
     * that.
     */
    private void addLayerWithBitmap(LayerState state, Bitmap bitmap) {
        LayerGroup group = new LayerGroup(state.data.copy(), bitmap);
        group.setLayerKind(3);
        canvasView.addLayer(group);
        canvasView.getStickerView().finishEditing();
        layerManager.addStickerItem(group);
        canvasView.post(() -> refreshLayers());
    }

    private void refreshLayers() {
        canvasView.invalidateStickerView();
    }

    /**
     * The canvas layer and the manager item are looked up separately; the presenter is told of a
     * deletion only when an item was found and removed.
     */
    private void removeLayerById(EditorPresenter presenter, LayerListener option) {
        ILayer layer = layerManager.findLayerByOption(option);
        if (layer != null) {
            canvasView.deleteLayer(layer);
        }
        BasePanel item = layerManager.findItemByOption(option);
        if (item != null) {
            layerManager.removeItem(item);
            presenter.onLayerDeleted();
        }
    }
}
