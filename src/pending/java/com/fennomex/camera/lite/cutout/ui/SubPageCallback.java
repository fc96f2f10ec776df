package com.fennomex.camera.lite.cutout.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.belsaren.quanodor.free.resource.database.ResourceLockHelper;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.statistics.StatisticsEvents;

import defPackage.EnhanceRewardDialog;

import quanodor.AdFreeChecker;
import quanodor.FollowInsManager;
import quanodor.MaskPanelCallback;
import quanodor.SaveFlags;
import quanodor.StickerInfo;
import quanodor.UnlockType;

/**
 * Mask panel callbacks for the sub page. selectedLayer is the shown sticker and pendingLayer is
 * one waiting for unlock.
 */
class SubPageCallback implements MaskPanelCallback {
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

    @Override
    public void onShow() {
        // While this panel is shown, reward results go to this panel's listener.
        page.rewardListener = this.saveListener;

        page.setControlsVisible(true);
        page.applyEditMode(6);

        // When the mission has no sticker, the previous selection is kept.
        if (page.currentMission != null && page.currentMission.sticker != null) {
            selectedLayer = page.currentMission.sticker;
        }

        page.layerManager.syncLayers(page.cutoutSource.getLayerData());
        page.cutoutResult.captureLayers(page.canvasView.getLayersList(), page.layerManager);

        EventReporter.reportPage(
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
    public void onHide() {
        // While blending, a sticker that is still locked blocks leaving. selectedLayer must be
        // non-null in that case.
        if (page.blendEnabled
                && !selectedLayer.isUnlocked()
                && SaveFlags.Companion.isLocked(selectedLayer.getId())) {
            return;
        }
        page.rewarded = true;
        boolean isCutout = page.isCutoutPage(page.canvasView);
        page.startExport(isCutout, 0);
        page.reportSubPage("share");
    }

    @Override
    public void save() {
        boolean isCutout = page.isCutoutPage(page.canvasView);
        page.rewarded = true;
        page.startExport(isCutout, 1);
        page.reportSubPage("save");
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

        // Turning enhancement on without a reward unlock or user right shows the reward dialog
        // instead. Turning it off always applies directly.
        if (!page.isRewardUnlocked
                && !UserRightsManager.hasRight()
                && inverted) {
            EnhanceRewardDialog dialog = new EnhanceRewardDialog();

            SubPageCallback o = this;
            dialog.setCancelListener((EnhanceRewardDialog.OnDismissListener) () -> o.onEnhanceDismiss());
            dialog.setCancelClickListener(view -> o.onRewardClick(view));

            // Without an AppCompatActivity the dialog is not shown and enhancement is not applied.
            if (page.activity instanceof AppCompatActivity) {
                dialog.show(
                        ((AppCompatActivity) page.activity).getSupportFragmentManager(),
                        "CEditEnhanceDialogFragment");
            }
            return;
        }

        page.layerManager.applyEnhance(
                inverted,
                page.canvasView,
                page.applyManager,
                page.loadingView,
                page.cacheHelper);
    }

    /**
     * The toggle is switched back off because enhancement was not applied.
     */
    private void onEnhanceDismiss() {
        if (page.pageState != null) {
            page.pageState.setEnhanceEnabled(false);
        }
    }

    private void onRewardClick(View v) {
        page.rewardMode = CutoutEditPage.RewardMode.REWARD_BLEND;

        SubPageCallback o = this;
        page.loadRewardAd(() -> o.onRewardGranted(), () -> o.onRewardDismiss());
    }

    private void onRewardGranted() {
        // isRewardUnlocked stops the dialog from showing again for this page.
        ResourceLockHelper.lockResource(String.valueOf(22010));
        page.isRewardUnlocked = true;

        page.layerManager.applyEnhance(
                true,
                page.canvasView,
                page.applyManager,
                page.loadingView,
                page.cacheHelper);
    }

    private void onRewardDismiss() {
        if (page.pageState != null) {
            page.pageState.setEnhanceEnabled(false);
        }
    }

    @Override
    public StickerInfo getMask() {
        selectedLayer = page.cutoutResult.getSticker();
        return selectedLayer;
    }

    @Override
    public void setMask(StickerInfo sticker) {
        if (selectedLayer != null && selectedLayer.getId().equals(sticker.getId())) {
            return;
        }

        if (!AdFreeChecker.INSTANCE.isAdFree()
                && !sticker.isUnlocked()
                && sticker.getPayType() == UnlockType.INS) {
            FollowInsManager.INSTANCE.showDialog(
                    sticker.getCategoryName(),
                    ((FragmentActivity) page.activity).getSupportFragmentManager(),
                    "cutout_edit_page");
            return;
        }

        // In blend mode the sticker applies at once even if locked. SubPageSaveListener unlocks it
        // later, and onHide blocks leaving until then.
        if (page.blendEnabled) {
            page.rewardListener = saveListener;
            page.downloadTemplate(sticker, z -> applySelection(sticker, z));
            page.clearCurrentTab();
            return;
        }

        if (sticker.isUnlocked() || !SaveFlags.Companion.isLocked(sticker.getId())) {
            SubPageCallback o = this;
            o.page.downloadTemplate(sticker, z -> o.applyLayer(sticker, z));
            o.page.clearCurrentTab();
            return;
        }

        // A locked sticker waits in pendingLayer until SubPageSaveListener applies it.
        this.pendingLayer = sticker;
        this.page.adPlacementId = sticker.getId();
        this.page.adRequestId = "temp_cutout";
        page.showUnlockDialog(saveListener);
    }

    private void applySelection(StickerInfo sticker, boolean success) {
        if (success) {
            selectedLayer = sticker;
            page.adShown = !sticker.isUnlocked();

            if (page.pageState != null) {
                page.pageState.setSelectedSticker(selectedLayer);
            }

            page.cutoutResult.setSticker(sticker);
        }
    }

    private void applyLayer(StickerInfo sticker, boolean success) {
        if (success) {
            selectedLayer = sticker;
            page.adShown = !sticker.isUnlocked();

            if (page.pageState != null) {
                page.pageState.setSelectedSticker(selectedLayer);
            }

            page.cutoutResult.setSticker(sticker);
        }
    }
}
