/*
 * Completes unlocks raised by SubPageCallback. In blend mode the template is already applied, so
 * it only marks selectedLayer unlocked for users without rights. Otherwise it unlocks pendingLayer
 * the same way, downloads it and, on success, makes it both the selected and the current sticker.
 */
package com.fennomex.camera.lite.cutout.ui;

import com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt;
import com.fennomex.camera.account.UserRightsManager;

import quanodor.SaveFlags;

class SubPageSaveListener implements SaveFlags.OnSaveOrSelectListener {
    final SubPageCallback owner;

    SubPageSaveListener(SubPageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSaveOrSelectListener() {
        if (this.owner.page.blendEnabled) {
            if (!UserRightsManager.hasRight() && this.owner.selectedLayer != null) {
                ResourceLockHelperKt.lockResource(this.owner.selectedLayer.getId());
                this.owner.selectedLayer.setUnlocked(true);
            }
            // No download in blend mode, because the selection was applied when it was picked.
            return;
        }

        if (this.owner.pendingLayer == null) {
            return;
        }

        if (!UserRightsManager.hasRight()) {
            ResourceLockHelperKt.lockResource(this.owner.pendingLayer.getId());
            this.owner.pendingLayer.setUnlocked(true);
        }

        SubPageSaveListener o = this;
        o.owner.page.downloadTemplate(o.owner.pendingLayer, z -> o.onSaveResult(z));
        o.owner.page.clearCurrentTab();
    }

    /**
     * On a failed download the previous selection and current sticker stay in place.
     */
    private void onSaveResult(boolean success) {
        if (success) {
            if (this.owner.page.pageState != null) {
                this.owner.page.pageState.setTemplate(this.owner.pendingLayer);
            }

            this.owner.selectedLayer = this.owner.pendingLayer;
            this.owner.page.cutoutResult.setCurrentSticker(this.owner.pendingLayer);
        }
    }
}
