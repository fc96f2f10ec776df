/*
 * Edits the mask of a sticker canvas and records the result in the undo history. The mask is
 * either the background mask or the mask of the group being handled. setStickerInfo starts a
 * session: it resets editState, duplicates the current mask into pendingLayer as a snapshot, and
 * picks the option in stickerInfo that decides which branch later calls take. addLayer,
 * setLayerOpacity and setSelectedLayer move editState to group or layer. commitEdit then pushes a
 * history node based on that state, while applyPendingChange copies the snapshot back instead.
 * bind must run first, because these methods use the host and the factory.
 */
package quanodor;

import android.graphics.Bitmap;

import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;

import defPackage.CutoutEditCanvasView;
import defPackage.StickerEditView;
import defPackage.StickerEditorView;

/**
 * 贴纸图层编辑器
 */
public class StickerEditor {

    private CutoutEditCanvasView stickerHost;
    private CutoutMenuProvider dataManager;
    /**
     * Maps layers to their panel items and supplies the listener that each history node records.
     */
    private StickerLayerManager layerFactory;

    /**
     * Layer id of the mask being edited, or -1 when setStickerInfo found no mask to copy. addLayer
     * updates it to the newly added layer.
     */
    private int layerId = -1;

    /**
     * Layer passed to setSelectedLayer. In the layer state, commitEdit removes it from the view.
     */
    private ILayer selectedLayer;

    private final int stateIdle = 0;
    private final int stateLayer = 1;
    private final int stateGroup = 2;

    /**
     * Decides what commitEdit does. Idle records nothing, layer removes selectedLayer, and group
     * commits the current mask.
     */
    private int editState = stateIdle;

    /**
     * Option that selects the branch in applyPendingChange, setLayerOpacity and addLayer.
     * setStickerInfo may replace the option it was passed with the mask item or with the listener
     * of the mask's own panel.
     */
    private LayerListener stickerInfo;

    /**
     * Duplicate of the mask as it was when setStickerInfo ran. Null means there was no mask to
     * copy.
     */
    private MaskLayer pendingLayer;
    /**
     * Option exactly as passed to setStickerInfo. applyPendingChange replaces it with the listener
     * of a panel it creates.
     */
    private LayerListener lastStickerInfo;

    public void bind(CutoutEditCanvasView stickerHost, CutoutMenuProvider dataManager, StickerLayerManager layerFactory) {
        this.stickerHost = stickerHost;
        this.dataManager = dataManager;
        this.layerFactory = layerFactory;
    }

    public int getLayerId() {
        return layerId;
    }

    public void setSelectedLayer(ILayer layer) {
        editState = stateLayer;
        this.selectedLayer = layer;
    }

    public String getLayerText() {
        if (pendingLayer == null) {
            return "";
        }
        // Returns an empty string when there is no snapshot or when the snapshot's target has no
        // text object.
        return pendingLayer.getTarget().text == null ? "" : pendingLayer.getTarget().text.getText();
    }

    /**
     * In the layer state, the selected layer leaves both the view and the factory, then takes the
     * snapshot's properties and is recorded with code 2. In the group state, the current mask is
     * committed and recorded with code 1 when no snapshot existed, or with code 0 when one did.
     */
    public void commitEdit(UndoRedoHistory history) {
        if (editState == stateLayer) {
            stickerHost.getStickerView().removeLayer(selectedLayer);

            BasePanel basePanel = layerFactory.getItem(selectedLayer);
            layerFactory.removeItem(basePanel);

            // Without a snapshot, nothing is recorded. This return also skips the clearing at the
            // end, so selectedLayer stays set.
            if (pendingLayer == null) {
                return;
            }
            if (basePanel != null) {
                // selectedLayer is cast to MaskLayer, so this path expects a mask layer.
                copyLayerProperties(pendingLayer, (MaskLayer) selectedLayer);
                HistoryNode node = HistoryNode.createLayerNode(history, selectedLayer,
                        basePanel.getLayerListener(), 2);
                history.pushHistory(node);
            }
        } else if (editState == stateGroup) {
            if (pendingLayer == null) {
                // The mask is the background mask when the host is handling it; otherwise it is
                // the handled group's mask. If there is no group, nothing is recorded.
                StickerEditView stickerLayout = stickerHost.getStickerView();
                MaskLayer layerMask = null;
                // to maskLayer
                if (stickerHost.getHandingLayer() == stickerLayout.getBackgroundLayerMask()) {
                    layerMask = (MaskLayer) stickerLayout.getBackgroundLayerMask();
                } else {
                    LayerGroup layerGroup = stickerHost.getHandingGroupLayer();
                    if (layerGroup != null) {
                        layerMask = layerGroup.getMaskLayer();
                    }
                }

                if (layerMask != null) {
                    // push node
                    layerMask.commit();

                    // Code 1 marks an edit that began without a mask snapshot. The branch below
                    // pushes code 0 for a mask that already existed.
                    HistoryNode node = HistoryNode.createLayerNode(history, layerMask,
                            layerFactory.getItem(layerMask).getLayerListener(), 1);
                    history.pushHistory(node);
                }
            } else {
                // Same mask lookup as above; only the node code differs.
                StickerEditView stickerLayout = stickerHost.getStickerView();
                MaskLayer layerMask = null;
                // to maskLayer
                if (stickerHost.getHandingLayer() == stickerLayout.getBackgroundLayerMask()) {
                    layerMask = (MaskLayer) stickerLayout.getBackgroundLayerMask();
                } else {
                    LayerGroup layerGroup = stickerHost.getHandingGroupLayer();
                    if (layerGroup != null) {
                        layerMask = layerGroup.getMaskLayer();
                    }
                }

                if (layerMask != null) {
                    // push node
                    layerMask.commit();

                    HistoryNode node = HistoryNode.createLayerNode(history, layerMask,
                            layerFactory.getItem(layerMask).getLayerListener(), 0);
                    history.pushHistory(node);
                }
            }
        }
        // Ends the session, so a second commit finds no selected layer and no snapshot.
        selectedLayer = null;
        pendingLayer = null;
    }

    /**
     * Restores the snapshot taken by setStickerInfo. The layer registered for stickerInfo receives
     * the snapshot's properties; when no snapshot exists, the mask added during the edit is
     * removed. If stickerInfo is null, the method only clears selectedLayer.
     */
    public void applyPendingChange() {
        selectedLayer = null;

        if (stickerInfo == null) {
            return;
        }
        ILayer item = layerFactory.findLayerByOption(stickerInfo);
        StickerEditView stickerLayout = stickerHost.getStickerView();

        // For option 21101, the snapshot goes back as the background mask. With no snapshot, the
        // background mask is dropped, the view is reset and the mask panel is removed.
        if (stickerInfo.type == 21101) {
            if (pendingLayer != null) {
                MaskLayer layer = (MaskLayer) item;
                copyLayerProperties(pendingLayer, layer);
                stickerLayout.setBackgroundLayerMask(layer);
            } else {
                stickerLayout.setBackgroundLayerMask(null);
                stickerLayout.resetAll();

                BasePanel maskItem = layerFactory.findItemByOption(dataManager.getMaskItem());
                layerFactory.removeItem(maskItem);
            }
        } else if (stickerInfo.type == 21102) {
            // For option 21102, only an existing snapshot is restored, and the restored mask is
            // selected. Without a snapshot, nothing changes.
            if (pendingLayer != null) {
                MaskLayer layer = (MaskLayer) item;
                copyLayerProperties(pendingLayer, layer);
                stickerLayout.setBackgroundLayerMask(layer);
                stickerLayout.trySelectLayer(layer);
            }
        } else
        if (stickerInfo.type >= 21150 && stickerInfo.type < 21450) {

            // For options from 21150 up to, but not including, 21450, the snapshot's bitmap is
            // added back to the handled group as its mask. If the factory has no panel for that
            // mask, one is created with getNextOrder(7) as its index.
            LayerGroup layerGroup = stickerHost.getHandingGroupLayer();
            if (pendingLayer != null) {
                MaskLayer layerMask = stickerLayout.addStickerFromSource(layerGroup, pendingLayer.getMaskBitmap());
                copyLayerProperties(pendingLayer, layerMask);
                if (layerFactory.getItem(layerMask) == null) {
                    int index = layerFactory.getNextOrder(7);
                    layerFactory.createItem(layerMask, index);
                }
            } else {
                // remove layer
                if (layerGroup != null) {
                    // With no snapshot, the group had no mask when the session began. The mask's
                    // panel is removed, the mask is detached and the group is selected again.
                    BasePanel maskItem = layerFactory.getItem(layerGroup.getMaskLayer());
                    layerFactory.removeItem(maskItem);

                    layerGroup.setMaskLayer(null);
                    stickerLayout.trySelectLayer(layerGroup);
                }
            }
        } else {
            // Every other option, including 21450 and above, adds the snapshot back only when a
            // group is handled. The new panel's listener becomes lastStickerInfo.
            LayerGroup layerGroup = stickerHost.getHandingGroupLayer();
            if (pendingLayer != null && layerGroup != null) {
                MaskLayer layerMask = stickerLayout.addStickerFromSource(layerGroup, pendingLayer.getMaskBitmap());
                copyLayerProperties(pendingLayer, layerMask);

                BasePanel layerInfo = layerFactory.getItem(layerMask);
                if (layerInfo == null) {
                    int index = layerFactory.getNextOrder(7);
                    layerInfo = layerFactory.createItem(layerMask, index);
                    lastStickerInfo = layerInfo.getLayerListener();
                }
            }
        }
        // Redraws once after the restore and then drops the snapshot.
        stickerLayout.postRedraw();
        pendingLayer = null;
    }

    /**
     * Gives dst a copy of src's target, plus src's matrix, layer id and index, then deselects and
     * refreshes dst. A null on either side does nothing.
     */
    private void copyLayerProperties(MaskLayer src, MaskLayer dst) {
        if (src == null || dst == null) {
            return;
        }
        dst.setTarget(src.getTarget().copy());
        dst.setMatrix(src.getMatrix());
        dst.setLayerId(src.getLayerId());
        dst.setLayerIndex(src.getLayerIndex());

        dst.setSelected(false);
        dst.refresh();
    }

    /**
     * Reads stickerInfo, so setStickerInfo must run first. For the two mask options, the value is
     * stored with setLayerId and passed to addLayerAt on the background mask; otherwise the same
     * is done on the handled group's mask. editState becomes group only when a mask was found.
     */
    public void setLayerOpacity(int alpha) {
        // select mask
        if (stickerInfo.type == 21101 ||
                stickerInfo.type == 21102) {
            StickerEditView layout = stickerHost.getStickerView();
            ILayer layer = layout.getBackgroundLayerMask();
            if (layer instanceof MaskLayer) {
                ((MaskLayer) layer).setLayerId(alpha);
                stickerHost.addLayerAt((MaskLayer) layer, alpha);
                stickerHost.invalidateStickerView();

                editState = stateGroup;
            }
        } else {
            LayerGroup layerGroup = stickerHost.getHandingGroupLayer();
            if (layerGroup != null) {
                MaskLayer mask = layerGroup.getMaskLayer();
                if (mask != null) {
                    mask.setLayerId(alpha);
                    stickerHost.addLayerAt(mask, alpha);
                    stickerHost.invalidateStickerView();

                    editState = stateGroup;
                }
            }
        }
    }

    /**
     * Loads the bitmap from the sticker's file path, or from name when info is null. If both are
     * null, nothing happens. editState becomes group even when the method later returns for lack
     * of a handled group.
     */
    public void addLayer(StickerInfo info, String name) {
        if (info == null && name == null) {
            return;
        }

        // update edit state
        editState = stateGroup;

        Bitmap bitmap;
        if (info != null) {
            bitmap = ILayer.loadBitmap(info.getFilePath());
        } else {
            bitmap = ILayer.loadBitmap(name);
        }

        StickerEditorView stickerLayout = stickerHost.getStickerLayout();
        // edit mask
        if (stickerInfo.type == 21101 || stickerInfo.type == 21102) {
            // For the mask options, the bitmap becomes a sticker registered with createItem(layer,
            // 21102). It takes the snapshot's matrix when a snapshot exists.
            ILayer layer = stickerLayout.addBitmapSticker(bitmap);
            if (pendingLayer != null) {
                layer.setMatrix(pendingLayer.getMatrix());
            }
            layer.getTarget().setStickerInfo(info);

            if (layer instanceof MaskLayer) {
                layerId = ((MaskLayer) layer).getLayerId();
            }
            layerFactory.createItem(layer, 21102);
        } else {
            // Otherwise the bitmap is added to the handled group. layerId follows the new mask,
            // and a panel is created only if the factory has none for it.
            LayerGroup layerGroup = stickerHost.getHandingGroupLayer();
            if (layerGroup == null) {
                return;
            }
            MaskLayer layerMask = stickerLayout.addBitmapStickerToGroup(layerGroup, bitmap);
            if (pendingLayer != null) {
                layerMask.setMatrix(pendingLayer.getMatrix());
            }
            layerId = layerMask.getLayerId();
            // save stickerInfo to layer
            layerMask.getTarget().setStickerInfo(info);

            BasePanel layerInfo = layerFactory.getItem(layerMask);
            if (layerInfo == null) {
                int index = layerFactory.getNextOrder(7);
                layerFactory.createItem(layerMask, index);
            }
        }
    }

    /**
     * info must be non-null, since its type is read. For the mask options, the background mask is
     * duplicated and stickerInfo switches to the mask item; 21101 also selects that mask. From
     * 21450 up, the handled layer is duplicated if it is a mask. Below that, the mask of the
     * handled group is duplicated, its panel's listener becomes stickerInfo, and the mask is
     * selected.
     */
    public void setStickerInfo(LayerListener info) {
        lastStickerInfo = info;

        // init edit state
        editState = stateIdle;

        // save original info
        stickerInfo = lastStickerInfo;
        pendingLayer = null;

        StickerEditView stickerLayout = stickerHost.getStickerView();
        if (lastStickerInfo.type == 21101) {
            ILayer layer = stickerLayout.getBackgroundLayerMask();
            if (layer != null) {
                stickerLayout.trySelectLayer(layer);
            }
            if (layer != null) {
                pendingLayer = ((MaskLayer) layer).duplicate();
                stickerInfo = dataManager.getMaskItem();
            }
        } else if (lastStickerInfo.type == 21102) {
            ILayer layer = stickerLayout.getBackgroundLayerMask();
            if (layer != null) {
                pendingLayer = ((MaskLayer) layer).duplicate();
                stickerInfo = dataManager.getMaskItem();
            }
        } else
        if (lastStickerInfo.type >= 21450) {
            ILayer layer = stickerLayout.getHandingLayer();
            // duplicate current layer
            if (layer instanceof MaskLayer) {
                pendingLayer = ((MaskLayer) layer).duplicate();
                stickerInfo = lastStickerInfo;
            }
        } else {
            ILayer layer = stickerLayout.getHandingLayer();
            if (layer instanceof LayerGroup) {
                MaskLayer mask = ((LayerGroup) layer).getMaskLayer();
                if (mask != null) {
                    pendingLayer = mask.duplicate();
                    BasePanel layerInfo = layerFactory.getItem(mask);
                    if (layerInfo != null) {
                        stickerInfo = layerInfo.getLayerListener();
                    }
                    stickerLayout.trySelectLayer(mask);
                }
            }
        }
        // find selected layer id
        if (pendingLayer != null) {
            layerId = pendingLayer.getLayerId();
        } else {
            layerId = -1;
        }
    }
}
