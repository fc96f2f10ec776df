/*
 * Drives the sticker panel of the cutout edit page by working directly on fields of its
 * CutoutEditPage. onReset records the state on entry: the mission's sticker, the layer snapshots
 * and the background mask. setSticker, or EditLayerSaveListener after an unlock, downloads a
 * chosen template and marks the session changed. close either rolls back to the recorded state or,
 * when a save was requested, hands over to save, which commits masks and strokes and pushes a
 * history node. close and save each branch on the mode chosen from the page's applyState.
 */
package com.fennomex.camera.lite.cutout.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;

import java.util.List;

import quanodor.AdFreeChecker;
import quanodor.LayerListener;
import com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt;
import quanodor.CutoutItem;
import quanodor.FollowInsManager;
import quanodor.HistoryNode;
import quanodor.LayerState;
import quanodor.SaveFlags;
import quanodor.StickerInfo;
import quanodor.StickerItem;
import quanodor.StickerPanelCallback;
import quanodor.UnlockType;

class EditLayerCallback implements StickerPanelCallback {
    /**
     * Background mask state captured in onReset and written back into the history config by both
     * close and save.
     */
    private LayerState layerMask;
    /**
     * True only when applyState was 2 at reset and a mission sticker existed.
     */
    private boolean isEditMode;
    /**
     * The mission's sticker at reset time; hasChanges compares against it and close restores it.
     */
    private StickerInfo cachedLayer;
    StickerInfo currentLayer;
    /**
     * Template waiting for unlock; EditLayerSaveListener reads it after the unlock dialog.
     */
    StickerInfo pendingLayer;
    private SaveFlags.OnSaveOrSelectListener saveListener;
    /**
     * Set by a successful template download; once true, hasChanges reports a change whatever the
     * ids.
     */
    boolean changed;

    final CutoutEditPage page;

    EditLayerCallback(CutoutEditPage page) {
        this.page = page;
        cachedLayer = null;
        isEditMode = false;
        changed = false;
        currentLayer = null;
        pendingLayer = null;
        saveListener = new EditLayerSaveListener(this);
    }

    @Override
    public void onReset() {
        isEditMode = (page.applyState == 2);

        // Without a mission sticker the panel never runs in edit mode, even when applyState is 2.
        if (page.currentMission == null || page.currentMission.sticker == null) {
            cachedLayer = null;
            isEditMode = false;
        } else {
            cachedLayer = page.currentMission.sticker;
        }

        // Outside edit mode the current layers are snapshotted so close can restore them through
        // applyTemplateSource.
        if (!isEditMode) {
            page.layerManager.captureStates(page.cutoutSource.getAllItem());
            page.cutoutResult.initSnapshots(page.canvasView.getLayersList(), page.layerManager);
        }

        ILayer bgMask = page.canvasView.getStickerView().getBackgroundLayerMask();
        if (bgMask != null) {
            layerMask = LayerState.create(bgMask, page.cutoutSource.getMaskItem());
        } else {
            layerMask = null;
        }
        changed = false;
        currentLayer = null;
        StickerInfo sticker = getSticker();
        if (sticker != null) {
            // adShown follows the lock state of the current sticker, and is left unchanged when
            // there is none.
            page.adShown = !sticker.isUnlocked();
        }
    }

    @Override
    public void close() {
        // A pending save request turns closing into saving; save clears the flag, so this branch
        // is not entered again.
        if (page.saveRequested) {
            save();
            return;
        }
        // Edit mode discards every layer and rebuilds only a background layer from backgroundData.
        if (isEditMode) {
            page.canvasView.getStickerLayout().clearLayers();
            page.cutoutResult.historyConfig = CutoutItem.createEmpty();
            page.editState = new EditSnapshot();

            page.canvasView.getStickerLayout().clearLayers();
            page.layerManager.getStickerLayers().clear();
            page.canvasView.getStickerView().setBackgroundLayerMask(null);

            Bitmap bgBitmap = null;
            String bgResPath = null;
            if (page.backgroundData != null) {
                bgBitmap = page.backgroundData.getResultBitmap();
                // The result bitmap is preferred and paired with cutoutPath; without it the source
                // bitmap is used with originalPath.
                if (bgBitmap == null) {
                    bgBitmap = page.backgroundData.getSourceBitmap();
                    bgResPath = page.backgroundData.originalPath;
                } else {
                    bgResPath = page.backgroundData.cutoutPath;
                }
            }
            if (bgBitmap != null) {
                LayerGroup bgLayer = page.layerManager.addBitmapLayer(page.canvasView, 1, bgBitmap);
                bgLayer.getTarget().path = bgResPath;
                LayerState state = LayerState.create(bgLayer, page.layerManager.getItem(bgLayer).getLayerListener());
                page.cutoutResult.putLayerRecord(state);
            }

            page.currentMission = null;
            page.cutoutResult.setCurrentSticker((StickerInfo) null);
            page.canvasController.reset();
        } else if (hasChanges()) {
            if (page.currentMission != null) {
                page.currentMission.sticker = cachedLayer;
            }
            CutoutItem item = page.cutoutResult.historyConfig;
            item.mask = layerMask;
            List<LayerState> layers = page.cutoutResult.snapshotList;
            page.applyTemplateSource(item, layers);
        }

        // Both branches end with the same teardown, and backgroundData is dropped so the next
        // session starts without it.
        page.resetEditor();
        page.canvasView.setEditMode(0);
        page.refreshToolState();
        page.backgroundData = null;
    }

    /**
     * Example: cachedLayer id "a" and the mission's sticker now null gives currentId null, which
     * TextUtils.equals treats as different, so true. With no cachedLayer any mission counts as a
     * change; with a cachedLayer but no mission, nothing does.
     */
    private boolean hasChanges() {
        if (changed) {
            return true;
        }
        if (cachedLayer == null) {
            return page.currentMission != null;
        }
        if (page.currentMission != null) {
            String currentId = page.currentMission.sticker == null ? null : page.currentMission.sticker.getId();
            return !TextUtils.equals(currentId, cachedLayer.getId());
        }
        return false;
    }

    @Override
    public void save() {
        page.saveRequested = false;
        // Only a non-edit session with real changes and a mission is committed to history. An
        // edit-mode session with a mission applies the page's pending state instead.
        if (!isEditMode && hasChanges() && page.currentMission != null) {
            page.editState = page.currentMission.unlockCondition;
            page.cutoutResult.historyConfig.mask = layerMask;

            LayerListener background = page.cutoutSource.getMaskItem();
            ILayer bgLayer = page.layerManager.findLayerByOption(background);
            if (bgLayer != null) {
                // The layer found for the mask item is cast to MaskLayer; any other layer type
                // throws here.
                MaskLayer maskLayer = (MaskLayer) bgLayer;
                maskLayer.saveBitmap();
                maskLayer.refresh();
            }

            List<ILayer> layers = page.canvasView.getLayersList();
            for (ILayer layer : layers) {
                if (layer instanceof LayerGroup) {
                    LayerGroup layerGroup = (LayerGroup) layer;
                    // Strokes are committed before each group's mask is refreshed and saved, so
                    // the history node built below sees the final bitmaps.
                    layerGroup.commitStrokes();

                    MaskLayer maskLayer = layerGroup.getMaskLayer();
                    if (maskLayer != null) {
                        maskLayer.refresh();
                        maskLayer.saveBitmap();
                    }
                }
            }
            HistoryNode node = HistoryNode.createTemplateNode(
                    page.cutoutResult,
                    !page.isCutoutPage(),
                    page.canvasView,
                    page.editState,
                    page.currentMission.sticker,
                    page.cutoutSource.getMaskItem(),
                    page.layerManager);
            page.cutoutResult.pushHistory(node);
            page.clearTemplate();
        } else if (isEditMode && page.currentMission != null) {
            page.applyPendingState();
        }
        page.resetEditor();
        page.canvasView.setEditMode(0);
        page.backgroundData = null;
    }

    @Override
    public StickerInfo getSticker() {
        currentLayer = page.cutoutResult.getCurrentSticker();
        return currentLayer;
    }

    @Override
    public void setSticker(StickerInfo sticker) {
        // Picking the current template again does nothing. currentLayer must have an id here and
        // sticker must not be null, or this throws.
        if (currentLayer != null && currentLayer.getId().equals(sticker.getId())) {
            return;
        }

        // For users who are not ad free, a locked INS-type template opens the follow dialog
        // instead of being applied.
        if (!AdFreeChecker.INSTANCE.isAdFree()
                && !sticker.isUnlocked()
                && sticker.getPayType() == UnlockType.INS) {
            FollowInsManager.INSTANCE.showDialog(
                    sticker.getTopicName(),
                    ((FragmentActivity) page.activity).getSupportFragmentManager(),
                    "cutout_edit_page");
            return;
        }

        // Templates that are unlocked, or for which isResourceLocked is true, are downloaded at
        // once; the rest go through the unlock dialog below.
        if (sticker.isUnlocked() || ResourceLockHelperKt.isResourceLocked(sticker.getId())) {
            EditLayerCallback o = this;
            o.page.downloadTemplate(sticker, z -> o.applyLayer(sticker, z));
            o.page.clearCurrentTab();
            return;
        }

        // The dialog's listener reads pendingLayer when the user completes it; adPlacementId and
        // adRequestId tell the page which template the unlock is for.
        this.pendingLayer = sticker;
        this.page.adPlacementId = sticker.getId();
        this.page.adRequestId = "temp_cutout";
        page.showUnlockDialog(saveListener);
    }

    /**
     * A failed download leaves the selection, the changed flag and the tab as they were.
     */
    private void applyLayer(StickerInfo sticker, boolean success) {
        if (success) {
            changed = true;
            currentLayer = sticker;
            page.adShown = !sticker.isUnlocked();
            page.cutoutSource.getTemplateMenuTab().setTemplate(currentLayer);
        }
    }

    @Override
    public void setShareData(StickerItem data) {
        page.applyTemplate(data, 0);
    }
}
