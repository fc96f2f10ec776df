/*
 * Applies a chosen filter to the editing canvas and records the change in undo history. setup
 * stores the listener, canvas view, editor and layer manager, and it must run before the other
 * methods, because reset and applyFilter use the layer manager. applyFilter first asks
 * isFilterChanged, which compares the new filter with the background element or with the layer
 * manager's backup state. Only when they differ does it write the filter and push one history
 * node, chosen by the listener's type. Every path through applyFilter ends in reset, which
 * releases the manager's backup states, so the comparison must run before it.
 */
package quanodor;

import android.graphics.Bitmap;

import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;

import java.util.List;

import defPackage.CutoutEditCanvasView;
import defPackage.EditorView;

public class BlurController {
    private final boolean isLocked = false;
    private final String key = "";
    /**
     * Its type picks the scope of each filter change, and it is also the key used to find the
     * single target layer.
     */
    private LayerListener stickerData;
    private CutoutEditCanvasView stickerView;
    private EditorView editorView;
    private StickerLayerManager layerManager;
    private boolean isDirty = false;
    public Bitmap bitmap;
    private boolean isBackgroundMode;

    public BlurController() {
    }

    public void setup(LayerListener blurOption,
                      CutoutEditCanvasView stickerView,
                      EditorView editorView,
                      StickerLayerManager layerManager) {
        this.stickerData = blurOption;
        this.stickerView = stickerView;
        this.editorView = editorView;
        // This is read only once. Later changes to the canvas background are seen only after setup
        // runs again.
        this.isBackgroundMode = stickerView.isBackgroundEmpty();
        this.layerManager = layerManager;
    }

    public void applyFilter(UndoRedoHistory history, String key, FilterItem filterData, boolean justStyle, FinishCallback callback) {
        // When nothing changed, no filter is written and no history is pushed, but reset and the
        // callback still run.
        if (isFilterChanged(filterData, stickerData)) {
            // 21100 applies to all layers, 21101 to the background, anything else to a single layer
            switch (stickerData.type) {
                case 21101:
                    if (isBackgroundMode) {
                        stickerView.setBackgroundFilterData(filterData);
                        BackgroundLayerElement bg = stickerView.createBackgroundLayerElement(key);
                        // justStyle becomes 1 or 0 on the element. Only this background path sets
                        // the flag.
                        bg.replaceFlag = justStyle ? 1 : 0;
                        history.pushHistory(HistoryNode.createBackgroundReplacementNode(history, bg));
                    }
                    break;
                case 21100:
                    if (isBackgroundMode) {
                        stickerView.setBackgroundFilterData(filterData);
                    }
                    List<ILayer> layers = stickerView.getLayersList();
                    for (ILayer ilayer : layers) {
                        if (ilayer instanceof LayerGroup) {
                            // Each group and its mask get their own copy, so a later edit to one
                            // layer's filter reaches neither the other layers nor the caller's
                            // item.
                            ilayer.getTarget().filterItem = filterData.copy();
                            MaskLayer maskLayer = ((LayerGroup) ilayer).getMaskLayer();
                            if (maskLayer != null) {
                                maskLayer.getTarget().filterItem = filterData.copy();
                            }
                        }
                    }
                    // A single node covers the whole batch, and it is pushed even when the list
                    // holds no group.
                    history.pushHistory(HistoryNode.createLayerGroupNode(history, isBackgroundMode,
                            stickerView, key, layerManager.getStickerItems()));
                    break;
                default:
                    ILayer layer = layerManager.findLayerByOption(stickerData);
                    BackgroundLayerElement target = layer.getTarget();
                    // Here the caller's item itself is stored, not a copy.
                    target.filterItem = filterData;
                    history.pushHistory(HistoryNode.createLayerNode(history, layer, stickerData, 0));
                    break;
            }
            // This runs only after the node is pushed. isFilterChanged reads the backup states
            // that reset releases, so the comparison has to come first.
            reset();
            if (callback != null) {
                callback.onFinish();
            }
        } else {
            reset();
            if (callback != null) {
                callback.onFinish();
            }
        }
    }

    public void reset() {
        bitmap = null;
        // These are the per-layer backups that isFilterChanged compares against.
        layerManager.releaseStates();
    }

    public void removeLayerFilter(ILayer layer) {
        // This acts only on a layer that already has a filter, and it removes the whole layer from
        // the canvas view.
        if (layer != null && layer.getTarget().filterItem != null) {
            stickerView.removeLayer(layer);
        }
    }

    /**
     * Returns true when the new filter should be applied. For example, type 21101 with a
     * background filter of the same type, id and progress returns false, and a null filter always
     * returns false.
     */
    public boolean isFilterChanged(FilterItem filter, LayerListener option) {
        if (filter == null) {
            return false;
        }
        if (option.type == 21100) {
            // The all-layers type skips any comparison and always counts as a change.
            return true;
        }
        boolean isDisableBeforeEnable = false;
        if (option.type == 21101) {
            BackgroundLayerElement backgroudLayerElement = stickerView.getBackgroundLayerElement();
            isDisableBeforeEnable = isSameFilter(filter, backgroudLayerElement.filterItem);
        } else if (option.type >= 21150 || option.type == 21102) {
            ILayer layer = layerManager.findLayerByOption(option);
            BackgroundLayerElement backupStates = layerManager.getBackupState(layer);
            if (backupStates != null && layer != null) {
                isDisableBeforeEnable = isSameFilter(filter, backupStates.filterItem);
            }
        }
        return !isDisableBeforeEnable;
    }

    /**
     * Returns true when preItem matches the current filterItem. A null preItem counts as the same.
     */
    private boolean isSameFilter(FilterItem preItem, FilterItem filterItem) {
        if (preItem == null) {
            return true;
        }
        if (filterItem == null) {
            // With no current filter, only one id per kind counts as the same: a type 0 item with
            // id 200070, or any other type with id 1000.
            if (preItem.type == 0) {
                return preItem.id == 200070;
            } else {
                return preItem.id == 1000;
            }
        }

        if (preItem.type != filterItem.type) {
            return false;
        } else if (preItem.id != filterItem.id) {
            return false;
        }

        if (preItem.type == 0) {
            // Type 0 also compares progress. For example, ids 5 and 5 with progress 50 against 70
            // count as different, while other types ignore progress.
            return preItem.progress == filterItem.progress;
        } else {
            return true;
        }
    }

    /** After a layer's bitmap changed, its filter is drawn again on the new bitmap. */
    public void update(ILayer layer) {
        // This can be called before setup has set stickerView, and then it does nothing.
        if (layer == null || layer.getTarget() == null || stickerView == null) {
            return;
        }
        FilterItem item = layer.getTarget().filterItem;
        // Only type 0 items are redrawn. An id that FilterManager cannot find leaves the layer
        // unchanged.
        if (item != null && item.type == 0) {
            com.camera.lite.business.filter.Filter filter = com.camera.lite.business.filter.FilterManager.INSTANCE.findFilter(item.id);
            if (filter != null) {
                stickerView.applyFilterToLayers(layer, filter, item.progress, stickerData);
            }
        }
    }

    public interface FinishCallback {
        void onFinish();
    }
}
