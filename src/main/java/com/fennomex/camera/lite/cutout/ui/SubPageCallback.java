/*
 * Handles the template panel of the cutout preview sub-page: picking templates, exporting for
 * share or save, and toggling the enhance switch, all through fields of its CutoutEditPage.
 * Selection follows the same lock rules as EditLayerCallback unless page.blendEnabled is set. In
 * that case any template is applied at once, and onShow refuses to export while it is still
 * locked. Locked choices and the enhance switch go through unlock flows whose results arrive in
 * SubPageSaveListener or in the reward-ad callbacks.
 */
package com.fennomex.camera.lite.cutout.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.statistics.StatisticsEvents;

import quanodor.BaseDialogFragment;
import quanodor.UnlockDialogFactory;

import quanodor.AdFreeChecker;
import quanodor.FollowInsManager;
import quanodor.MaskPanelCallback;
import quanodor.SaveFlags;
import quanodor.StickerInfo;
import quanodor.UnlockType;

class SubPageCallback implements MaskPanelCallback {
    /**
     * Template currently applied here; onShow checks its lock state and SubPageSaveListener
     * unlocks it in blend mode.
     */
    StickerInfo selectedLayer;
    StickerInfo pendingLayer;
    private SaveFlags.OnSaveOrSelectListener saveListener;

    final CutoutEditPage page;

    SubPageCallback(CutoutEditPage page) {
        this.page = page;
        selectedLayer = null;
        pendingLayer = null;
        this.saveListener = new SubPageSaveListener(this);
    }

    // The template tab (PreviewOperationPanel) calls onHide as its view is built, and onShow from
    // its share button.
    @Override
    public void onHide() {
        // Registers this panel's listener as the page's reward listener, so a finished reward
        // reaches SubPageSaveListener.
        page.rewardListener = this.saveListener;

        page.setControlsVisible(true);
        page.applyEditMode(6);

        if (page.currentMission != null && page.currentMission.sticker != null) {
            selectedLayer = page.currentMission.sticker;
        }

        page.layerManager.captureStates(page.cutoutSource.getAllItem());
        page.cutoutResult.initSnapshots(page.canvasView.getLayersList(), page.layerManager);

        // Each statInfo field falls back to null when statInfo is missing.
        EventReporter.logShowEvent(
                "cutout_sub_page",
                page.statInfo != null ? page.statInfo.fromSource : null,
                page.statInfo != null ? page.statInfo.category : null,
                "template",
                null, null,
                page.statInfo != null ? page.statInfo.templateId : null,
                page.statInfo != null ? page.statInfo.resourceId : null,
                0L, 0L);
    }

    @Override
    public boolean isInverted() {
        return page.blendEnabled;
    }

    @Override
    public void onShow() {
        // In blend mode a template that is neither unlocked nor resource-locked blocks sharing.
        // selectedLayer must then be non-null, or this throws.
        if (page.blendEnabled
                && !selectedLayer.isUnlocked()
                && !ResourceLockHelperKt.isResourceLocked(selectedLayer.getId())) {
            return;
        }
        page.rewarded = true;
        boolean isCutout = page.isCutoutPage();
        // Share passes mode 0 here, and save passes mode 1.
        page.startExport(isCutout, 0);
        page.reportSubPage("share");
    }

    @Override
    public void save() {
        boolean isCutout = page.isCutoutPage();
        page.rewarded = true;
        page.startExport(isCutout, 1);
        page.reportSubPage("save");
        // Unlike share, save also sets page.disabled and reports a content_saved event when
        // statInfo exists.
        page.disabled = true;

        if (page.statInfo != null) {
            StatisticsEvents.trackFlaggedEvent(
                    "content_saved",
                    page.statInfo.resourceId,
                    page.statInfo.resourceType,
                    page.statInfo.resourceName,
                    "cutout_preview_page",
                    page.statInfo.entrance,
                    page.statInfo.position,
                    "saved");
        }
    }

    @Override
    public void setInverted(boolean inverted) {
        page.reportSubPage("enhance");

        // Turning enhance on without a reward unlock or user rights shows the unlock dialog
        // instead. Turning it off, or any call after a reward, goes straight to enhance.
        if (!page.isRewardUnlocked
                && !UserRightsManager.hasRight()
                && inverted) {
            BaseDialogFragment dialog = UnlockDialogFactory.createUnlockDialog();

            SubPageCallback o = this;
            dialog.setCloseClickListener(view -> o.onEnhanceDismiss());
            dialog.setVideoClickListener(view -> o.onRewardClick(view));

            // When the host is not an AppCompatActivity no dialog appears, and the call still
            // returns without enhancing.
            if (page.activity instanceof AppCompatActivity) {
                dialog.show(
                        ((AppCompatActivity) page.activity).getSupportFragmentManager(),
                        "CEditEnhanceDialogFragment");
            }
            return;
        }

        page.layerManager.enhance(
                inverted,
                page.canvasView,
                page.applyManager,
                page.loadingView,
                page.cacheHelper);
    }

    /**
     * Closing the dialog unchecks the switch, since enhance was never applied.
     */
    private void onEnhanceDismiss() {
        if (page.pageState != null) {
            page.pageState.setSwitchChecked(false);
        }
    }

    private void onRewardClick(View v) {
        // REWARD_BLEND tells the page which feature the reward ad is for.
        page.rewardMode = CutoutEditPage.RewardMode.REWARD_BLEND;

        SubPageCallback o = this;
        page.loadRewardAd(() -> o.onRewardGranted(), () -> o.onRewardDismiss());
    }

    private void onRewardGranted() {
        // Records the unlock and sets isRewardUnlocked, so later setInverted(true) calls skip the
        // dialog on this page.
        ResourceLockHelperKt.lockResource(String.valueOf(22010));
        page.isRewardUnlocked = true;

        page.layerManager.enhance(
                true,
                page.canvasView,
                page.applyManager,
                page.loadingView,
                page.cacheHelper);
    }

    private void onRewardDismiss() {
        if (page.pageState != null) {
            page.pageState.setSwitchChecked(false);
        }
    }

    @Override
    public StickerInfo getMask() {
        selectedLayer = page.cutoutResult.getCurrentSticker();
        return selectedLayer;
    }

    /**
     * Same id check, INS dialog and lock rules as EditLayerCallback.setSticker, apart from the
     * blend branch.
     */
    @Override
    public void setMask(StickerInfo sticker) {
        if (selectedLayer != null && selectedLayer.getId().equals(sticker.getId())) {
            return;
        }

        if (!AdFreeChecker.INSTANCE.isAdFree()
                && !sticker.isUnlocked()
                && sticker.getPayType() == UnlockType.INS) {
            FollowInsManager.INSTANCE.showDialog(
                    sticker.getTopicName(),
                    ((FragmentActivity) page.activity).getSupportFragmentManager(),
                    "cutout_edit_page");
            return;
        }

        // In blend mode the template is applied even while locked; the unlock is left to
        // SubPageSaveListener, and onShow blocks export until then.
        if (page.blendEnabled) {
            page.rewardListener = saveListener;
            page.downloadTemplate(sticker, z -> applySelection(sticker, z));
            page.clearCurrentTab();
            return;
        }

        if (sticker.isUnlocked() || ResourceLockHelperKt.isResourceLocked(sticker.getId())) {
            SubPageCallback o = this;
            o.page.downloadTemplate(sticker, z -> o.applyLayer(sticker, z));
            o.page.clearCurrentTab();
            return;
        }

        this.pendingLayer = sticker;
        this.page.adPlacementId = sticker.getId();
        this.page.adRequestId = "temp_cutout";
        page.showUnlockDialog(saveListener);
    }

    /**
     * applySelection and applyLayer change the same state on success: the selection, adShown, the
     * page state's template and the page's current sticker.
     */
    private void applySelection(StickerInfo sticker, boolean success) {
        if (success) {
            selectedLayer = sticker;
            page.adShown = !sticker.isUnlocked();

            if (page.pageState != null) {
                page.pageState.setTemplate(selectedLayer);
            }

            page.cutoutResult.setCurrentSticker(sticker);
        }
    }

    private void applyLayer(StickerInfo sticker, boolean success) {
        if (success) {
            selectedLayer = sticker;
            page.adShown = !sticker.isUnlocked();

            if (page.pageState != null) {
                page.pageState.setTemplate(selectedLayer);
            }

            page.cutoutResult.setCurrentSticker(sticker);
        }
    }
}
