/*
 * Finishes an unlock started by EditLayerCallback.setSticker. It marks the pending template
 * unlocked for users without rights, downloads it and, on success, makes it the callback's current
 * selection and flags the session as changed.
 */
package com.fennomex.camera.lite.cutout.ui;

import com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt;
import com.fennomex.camera.account.UserRightsManager;

import quanodor.SaveFlags;
import quanodor.StickerInfo;

class EditLayerSaveListener implements SaveFlags.OnSaveOrSelectListener {
    final EditLayerCallback owner;

    EditLayerSaveListener(EditLayerCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSaveOrSelectListener() {
        StickerInfo pendingLayer = this.owner.pendingLayer;
        if (pendingLayer == null) {
            return;
        }

        // For users without rights the template is recorded through lockResource and flagged
        // unlocked, so a later setSticker call takes the direct download path.
        if (!UserRightsManager.hasRight()) {
            ResourceLockHelperKt.lockResource(this.owner.pendingLayer.getId());
            this.owner.pendingLayer.setUnlocked(true);
        }

        EditLayerSaveListener o = this;
        o.owner.page.downloadTemplate(o.owner.pendingLayer, z -> o.onSaveResult(z));
        o.owner.page.clearCurrentTab();
    }

    private void onSaveResult(boolean success) {
        if (success) {
            this.owner.page.cutoutSource.getTemplateMenuTab().setTemplate(this.owner.pendingLayer);
            this.owner.changed = true;
            this.owner.currentLayer = this.owner.pendingLayer;
        }
    }
}
