package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.app.camera.lite.business.BusinessManager;
import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.resource.database.ResourceLockHelper;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.ad.RewardAdManager;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.statistics.StatisticsEvents;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.utils.ToastUtils2;
import defPackage.BubbleEditText;
import defPackage.CutoutEditCanvasView;
import defPackage.CutoutItem;
import defPackage.ImportPanel;
import defPackage.LoadingDialog;
import defPackage.RemakePreviewPanel;
import defPackage.RewardStatus;
import defPackage.SimplifyPanel;

import quanodor.LayerListener;
import quanodor.ItemView;
import quanodor.BasePanel;
import quanodor.UnlockDialogFactory;
import quanodor.SaveFlags;
import quanodor.DensityUtils;
import quanodor.ConfigHolder;
import quanodor.PickAdConfig;
import quanodor.RewardedAdHelperKt;
import quanodor.HistoryNode;
import quanodor.LayerState;
import quanodor.LayerController;
import quanodor.BlurController;
import quanodor.CutoutMenuProvider;
import quanodor.StickerLayerManager;
import quanodor.StickerEditor;
import quanodor.UndoRedoHistory;
import quanodor.StickerHistoryRecorder;
import quanodor.ShareIntentProvider;
import quanodor.ListItemCallback;
import quanodor.BottomPanelPresenter;
import quanodor.EditorPresenter;
import quanodor.StickerItem;
import quanodor.AbstractEditPage;
import quanodor.ScreenUtils2;
import quanodor.TemplateDownloadHelper;
import quanodor.BackgroundLayerElement;
import quanodor.GuideTip;
import quanodor.StickerInfo;
import quanodor.AdError;

// Cutout edit page: save and unlock flows, undo/redo state, panel switching and template preview.
public class CutoutEditPage extends AbstractEditPage<ShareIntentProvider> {
    /**
     * Values of unlockTipMode: a delayed popup tip, a premium mark, or a reward hint with ad
     * preload.
     */
    private static final int TIP_MODE_POPUP = 0;
    private static final int TIP_MODE_MARK = 1;
    private static final int TIP_MODE_REWARD = 2;

    private View topBarView;
    private TextView nextButton;
    private TextView hintView;
    private TextView canvasEditText;
    private TextView saveButton;
    private TextView altSaveButton;
    private View previewMask;
    CutoutEditCanvasView canvasView;
    private BubbleEditText bubbleEditText;
    private ImageView previewImage;
    private int canvasTopMargin;
    private View bottomAnchorView;
    private FrameLayout mainPanelContainer;
    private FrameLayout subPanelContainer;
    LoadingDialog loadingView;
    private LottieAnimationView lottieView;
    private ItemView currentPanel;
    private ImportPanel importPanel;
    private SaveFlags.OnSaveOrSelectListener payUnlockListener;
    private boolean editLocked;
    EditorPresenter canvasController;
    private GuideTip unlockTip;
    private View rewardHintView;
    private View premiumHintView;
    private RewardAdManager adManager;
    String adPlacementId;
    String adRequestId;
    SaveFlags.OnSaveOrSelectListener rewardListener;
    private CutoutItem currentTemplate;
    private BottomPanelPresenter bottomPanelPresenter;
    StickerItem currentMission;
    SimplifyPanel simplifyPanel;
    private RemakePreviewPanel remakePanel;
    private String sourcePath;
    private ImageView redoButton;
    private ImageView undoButton;
    private View saveBarView;
    private final int pageIndex;
    private boolean importFromTemplate;
    private boolean importing;
    private boolean canvasHistoryMode;
    private int editMode;
    boolean needsPremium;
    private boolean adLoading;
    boolean blendEnabled;
    RewardMode rewardMode;
    final int entryType;
    boolean loaded;
    public boolean templateEditing;
    private ListItemCallback itemCallback;
    private boolean panelModeActive;
    boolean saved;
    boolean blurApplied;
    private TemplateDownloadHelper templateDownloadHelper;
    Activity activity;
    CutoutMenuProvider menuProvider;
    UndoRedoHistory history;
    private BusinessManager businessManager;
    private BlurController blurController;
    private StickerHistoryRecorder historyRecorder;
    StickerLayerManager layerManager;
    LayerController layerController;
    private StickerEditor stickerEditor;
    int panelState;
    private int unlockTipMode;
    private int unlockDialogType;

    /**
     * REWARD_NORMAL is forced for video unlocks started while blend is enabled.
     */
    public enum RewardMode {
        REWARD_BLEND,
        REWARD_NORMAL
    }

    public interface TemplateApplyListener {
        void onTemplateApply(boolean applied);
    }

    private void notifySaveSelected() {
        // rewardListener must be set before this runs. The blur state is cleared after the
        // listener returns.
        rewardListener.onSaveOrSelectListener();

        updateBlurryState(false);
    }

    // Places the canvas and the bottom anchor above the bottom panel once the layout is measured.
    private void adjustPanelMargins() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (canvasView != null && rootView != null) {
                    // The listener stays attached until a layout pass finds both views non-null,
                    // so the margins are applied exactly once.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int panelHeight = CutoutMenuProvider.getPanelHeight(rootView.getContext());
                    RelativeLayout.LayoutParams canvasParams = (RelativeLayout.LayoutParams) canvasView.getLayoutParams();
                    canvasParams.bottomMargin = panelHeight;
                    canvasView.setLayoutParams(canvasParams);
                    canvasTopMargin = canvasParams.topMargin;
                    RelativeLayout.LayoutParams anchorParams = (RelativeLayout.LayoutParams) bottomAnchorView.getLayoutParams();
                    // This lines up the anchor's top edge with the top of the panel. For example,
                    // with a 200 px panel and a 48 px anchor, the bottom margin is 152 px.
                    anchorParams.bottomMargin = panelHeight - bottomAnchorView.getHeight();
                    bottomAnchorView.setLayoutParams(anchorParams);
                }
            }
        });
    }

    final void refreshUndoRedo() {
        if (canvasHistoryMode) {
            // In canvas history mode the undo and redo buttons follow the canvas's own stack;
            // otherwise they follow the page history. Disabled buttons are dimmed to 0.3 alpha.
            if (canvasView.canUndo()) {
                undoButton.setEnabled(true);
                undoButton.setAlpha(1.0f);
            } else {
                undoButton.setEnabled(false);
                undoButton.setAlpha(0.3f);
            }
            if (canvasView.canRedo()) {
                redoButton.setEnabled(true);
                redoButton.setAlpha(1.0f);
            } else {
                redoButton.setEnabled(false);
                redoButton.setAlpha(0.3f);
            }
        } else {
            if (history.canUndo()) {
                undoButton.setEnabled(true);
                undoButton.setAlpha(1.0f);
            } else {
                undoButton.setEnabled(false);
                undoButton.setAlpha(0.3f);
            }
            if (history.canRedo()) {
                redoButton.setEnabled(true);
                redoButton.setAlpha(1.0f);
            } else {
                redoButton.setEnabled(false);
                redoButton.setAlpha(0.3f);
            }

            // The save button state and the bottom panel presenter are refreshed only in page
            // history mode, and the presenter only while no panel is open.
            updateSaveButtonState();
            if (currentPanel == null) {
                BottomPanelPresenter presenter = bottomPanelPresenter;
                if (presenter != null) {
                    presenter.onEditStateChanged(createEditRequest());
                }
            }
        }

        refreshToolState();
    }

    /**
     * Builds a fresh request on every call, so the canvas controller always sees the current
     * state.
     */
    final void refreshToolState() {
        LayerListener listener = createEditRequest();
        canvasController.onEditStateChanged(listener);
    }

    private void showPremiumTip(View anchor) {
        if (currentPanel != null) {
            return;
        }
        if (anchor.getVisibility() != View.VISIBLE) {
            return;
        }
        // While a tip is held in the field, no new tip is built.
        if (unlockTip != null) {
            return;
        }

        PickAdConfig prefs = PickAdConfig.getInstance();
        boolean sawTemplate = prefs.getRawValue("QUANODOR2_CutPayTemplate_Reward_VC46");
        // Preloads the rewarded ad when the config value is set, so a video unlock can start with
        // an ad ready.
        if (sawTemplate) {
            RewardedAdHelperKt.preloadRewardedAd();
        }

        GuideTip.GuideTipBuilder builder = new GuideTip.GuideTipBuilder(anchor.getContext());

        unlockTip = builder.setAnchor(anchor)
                .setPosition(80)
                .setArrowColor(ContextCompat.getColor(anchor.getContext(), R.color.colorPrimary))
                .setLayout(R.layout.item_layout_cut_api_tip)
                .setText(R.string.cutout_save_unlock_tips)
                .setOffsetX((float) DensityUtils.dpToPx(13))
                .setOffsetY((float) DensityUtils.dpToPx(6))
                .setDismissOnTouch(true)
                .setAlpha(1.0f)
                .setPaddingRes(R.dimen.dimen_10dp)
                .setCancelable(true)
                .setOutsideTouchable(true)
                .setFocusable(true)
                .build();
        unlockTip.show();
    }

    private void updateSaveButtonState() {
        // With empty output, the alternate save button is active and this state is not updated.
        if (isOutputEmpty()) {
            return;
        }

        if (saveButton.getVisibility() != View.VISIBLE) {
            rewardHintView.setVisibility(View.GONE);
            return;
        }
        // Premium is needed if any layer, the snapshot resource, or a resource applied through
        // history requires it.
        needsPremium = containsPremium(canvasView.getLayersList(), editSnapshot.getResourceId(), history.getAppliedResources());

        if (needsPremium) {
            Drawable vipIcon = rootView.getResources().getDrawable(R.drawable.icon_subscribe_red);
            int iconSize = ScreenUtils2.dpToPx(rootView.getContext(), 18.0f);
            vipIcon.setBounds(0, 0, iconSize, iconSize);
            saveButton.setCompoundDrawables(vipIcon, null, null, null);
        } else {
            saveButton.setCompoundDrawables(null, null, null, null);
        }

        if (needsPremium) {
            switch (unlockTipMode) {
                case TIP_MODE_POPUP:
                    // Delayed so the tip is anchored after the save button has settled.
                    // showPremiumTip drops the call if a tip already exists.
                    canvasView.postDelayed(this::showUnlockTip, 500L);
                    break;
                case TIP_MODE_MARK:
                    premiumHintView.setVisibility(View.VISIBLE);
                    break;
                case TIP_MODE_REWARD:
                    // The reward hint and its ad preload fire only when the hint turns visible.
                    // Repeated refreshes do not preload again.
                    if (rewardHintView.getVisibility() != View.VISIBLE) {
                        rewardHintView.setVisibility(View.VISIBLE);
                        PickAdConfig vipConfig = PickAdConfig.getInstance();
                        boolean viewedTemplate = vipConfig.getRawValue("QUANODOR2_CutPayTemplate_Reward_VC46");
                        if (viewedTemplate) {
                            RewardedAdHelperKt.preloadRewardedAd();
                        }
                    }
                    break;
                default:
            }
        } else {
            rewardHintView.setVisibility(View.GONE);
            premiumHintView.setVisibility(View.GONE);
        }
    }

    private void showUnlockTip() {
        showPremiumTip(saveButton);
    }

    private void showUnlockDialog(SaveFlags.OnSaveOrSelectListener callback) {
        UnlockDialogFactory.createUnlockDialog()
                .setPlacement(unlockDialogType)
                .onPayClick(view -> onUnlockPayClick(callback, view))
                .onVideoClick(view -> onUnlockVideoClick(callback, view))
                .onCloseClick(view -> onUnlockCloseClick(view))
                .onBackClick(() -> onUnlockBackClick())
                .build()
                .withCancelable(false)
                .show(((FragmentActivity) rootView.getContext()).getSupportFragmentManager(), "unLockDialog");

        // 统计
        String from = "cutout_edit_page";
        // "0" stands in for the content id when there is no stat info.
        StatisticsEvents.trackGuideShow(from, from, statInfo == null ? "0" : statInfo.contentId, from);
        EventReporter.trackUnlockDialogShow("premium_unlock_dialog", "cutout_edit_page", "cutout_download", null, null, null, statInfo != null ? statInfo.contentType : null, statInfo != null ? statInfo.contentId : null, 0L, 0L);
    }

    private void onUnlockPayClick(SaveFlags.OnSaveOrSelectListener callback, View v) {
        // 统计
        String src = "cutout_edit_page_premium_unlock_dialog";
        String content = statInfo != null ? statInfo.fromPage : null;
        String style = statInfo == null ? "0" : statInfo.contentId;
        String button = "pay";
        String position = "cutout_edit_page";
        StatisticsEvents.trackGuideClick(src, content, style, button, position);

        // Kept in a field because startPay does not take the callback.
        payUnlockListener = callback;
        ConfigHolder.getInstance().startPay((FragmentActivity) rootView.getContext(), 1006, statInfo != null ? statInfo.fromPage : null, statInfo == null ? null : statInfo.contentId,
                "cutout_edit_page_premium_unlock_dialog", "pay", statInfo != null ? statInfo.contentType : null);

        EventReporter.trackUnlockDialogEvent("premium_unlock_dialog", "cutout_edit_page", "cutout_download", "premium", null, null, statInfo != null ? statInfo.contentType : null, statInfo != null ? statInfo.contentId : null);
    }

    private void onUnlockVideoClick(SaveFlags.OnSaveOrSelectListener callback, View v) {
        showRewardAd(callback);
        // 统计
        EventReporter.trackUnlockDialogEvent("premium_unlock_dialog", "cutout_edit_page", "cutout_download", "video", null, null, statInfo != null ? statInfo.contentType : null, statInfo != null ? statInfo.contentId : null);
    }

    private void onUnlockCloseClick(View v) {
        // 统计
        EventReporter.trackUnlockDialogEvent("premium_unlock_dialog", "cutout_edit_page", "cutout_download", "close", null, null, statInfo != null ? statInfo.contentType : null, statInfo != null ? statInfo.contentId : null);
    }

    private void onUnlockBackClick() {
        // 统计
        EventReporter.trackUnlockDialogEvent("premium_unlock_dialog", "cutout_edit_page", "cutout_download", "back", null, null, statInfo != null ? statInfo.contentType : null, statInfo != null ? statInfo.contentId : null);
    }

    private void unlockResources() {
        StickerInfo mission = resourceCache.get(editSnapshot.getResourceId());
        // Already-unlocked resources are skipped, so calling this again changes nothing.
        if (mission != null && !mission.isUnlocked()) {
            ResourceLockHelper.lockResource(mission.getId());
            mission.setUnlocked(true);
        }

        // Only LayerGroup background elements are checked, and those of type 6 are skipped.
        for (ILayer layer : canvasView.getLayersList()) {
            if (layer instanceof LayerGroup) {
                BackgroundLayerElement element = ((LayerGroup) layer).getTarget();
                if (element != null && element.type != 6) {
                    StickerInfo backgroundInfo = resourceCache.get(element.resourceId);
                    if (backgroundInfo != null && !backgroundInfo.isUnlocked()) {
                        ResourceLockHelper.lockResource(backgroundInfo.getId());
                        backgroundInfo.setUnlocked(true);
                    }
                }
            }
        }
    }

    private void showRewardAd(SaveFlags.OnSaveOrSelectListener callback) {
        // In blend mode, a video unlock switches the reward to normal mode.
        if (blendEnabled) {
            rewardMode = RewardMode.REWARD_NORMAL;
        }
        loadRewardAd(callback, null);
    }

    private void loadRewardAd(SaveFlags.OnSaveOrSelectListener callback, SaveFlags.OnSaveOrSelectListener retryCallback) {
        // adLoading stays true until an impression, close or failure callback arrives.
        adLoading = true;
        loadingView.show(R.string.loading);

        adManager = RewardAdManager.getInstance();
        adManager.init(rootView.getContext(), new RewardAdManager.RewardAdCallback() {
            @Override
            public void onAdImpression() {
                loadingView.dismiss();
                adLoading = false;

                if (!TextUtils.isEmpty(adPlacementId) && !TextUtils.isEmpty(adRequestId)) {
                    StatisticsEvents.trackRichEvent("click_ad_pre", null, null, adRequestId, adPlacementId, null, "impresstion");
                }
            }

            @Override
            public void onAdClosed() {
                adLoading = false;
                loadingView.dismiss();

                // With no callback, closing the ad unlocks the used resources directly. With a
                // callback, the pending save or select action continues instead.
                if (callback == null) {
                    unlockResources();
                    refreshAfterUnlock(true);
                } else {
                    callback.onSaveOrSelectListener();
                }

                if (!TextUtils.isEmpty(adPlacementId)
                        && !TextUtils.isEmpty(adRequestId)) {
                    StatisticsEvents.trackRichEvent("click_ad_pre", null, null,
                            adRequestId, adPlacementId, null, "success");
                    // The ids are cleared after a success or failure report, so a later ad cannot
                    // report under stale ids. The impression report leaves them in place.
                    adRequestId = null;
                    adPlacementId = null;
                }
            }

            @Override
            public void onAdFailed(AdError error) {
                loadingView.dismiss();
                adLoading = false;

                // The retry callback runs before the toast and the RewardStatus reset.
                if (retryCallback != null) {
                    retryCallback.onSaveOrSelectListener();
                }

                ToastUtils2.showToast((Activity) rootView.getContext(), R.string.please_try_again_later);

                if (!TextUtils.isEmpty(adPlacementId)
                        && !TextUtils.isEmpty(adRequestId)) {
                    StatisticsEvents.trackRichEvent("click_ad_pre", null, null,
                            adRequestId, adPlacementId, null, "fail");
                    adRequestId = null;
                    adPlacementId = null;
                }

                RewardStatus.INSTANCE.reset();
            }
        });

        adManager.loadAd("QUANODOR2_CutPayTemplate_Reward_VC46");
    }

    private void removeBackground() {
        if (!isCutoutPage()) {
            return;
        }

        ILayer layer = canvasView.getStickerView().getBackgroundLayerMask();
        BasePanel element = layerManager.getItem(layer);

        LayerState backupState = null;
        if (element != null) {
            backupState = LayerState.create(layer, element.getLayerData());
        }
        // The pre-delete background state is stored on the history before the empty-background
        // node is created and pushed. It is null when the mask has no managed item.
        history.historyConfig.backgroundState = backupState;

        HistoryNode node = HistoryNode.createEmptyBackgroundNode(history);
        canvasView.resetSelection();
        canvasView.getStickerView().setBackgroundLayerMask(null);
        history.pushHistory(node);

        // A fresh snapshot drops the removed background's resource id, so the next premium check
        // no longer counts it.
        editSnapshot = new EditSnapshot();
        // This runs after the push, so undo is already enabled for the deletion.
        refreshUndoRedo();
        trackEditFunction("cutout_edit_function", "background", "selection", "delete");
        canvasController.reset();

        clearCurrentTab();
        SimplifyPanel panel = simplifyPanel;
        if (panel != null) {
            panel.onLayerRemoved(1);
        }
    }

    private void notifyLayerChanged() {
        if (simplifyPanel == null) {
            return;
        }
        // The request type decides what the panel gets: nothing for 21100, the background element
        // for 21101, and otherwise the handling layer.
        switch (createEditRequest().type) {
            case 21100:
                simplifyPanel.updateLayer(null, null);
                break;
            case 21101:
                simplifyPanel.updateLayer(null, canvasView.getBackgroundLayerElement());
                break;
            default:
                simplifyPanel.updateLayer(canvasView.getHandingLayer(), null);
        }
    }

    private View getActiveSubscribeView() {
        // With empty output, the alternate save button takes the save button's place.
        if (isOutputEmpty()) {
            return altSaveButton;
        }
        return saveButton;
    }

    final void setControlsVisible(boolean visible) {
        setLayerIconsVisible(visible);
        setBottomBarVisible(visible);
    }

    private void setLayerIconsVisible(boolean visible) {
        undoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        redoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            View view = getActiveSubscribeView();
            view.setVisibility(View.VISIBLE);
            saveBarView.setVisibility(View.VISIBLE);

            // needsPremium is reused from the last updateSaveButtonState run, not recomputed. The
            // icon here is 13.5 dp.
            if (needsPremium) {
                Drawable vipIcon = rootView.getResources().getDrawable(R.drawable.icon_subscribe_red);
                int iconSize = ScreenUtils2.dpToPx(rootView.getContext(), 13.5f);
                vipIcon.setBounds(0, 0, iconSize, iconSize);
                saveButton.setCompoundDrawables(vipIcon, null, null, null);
            } else {
                saveButton.setCompoundDrawables(null, null, null, null);
            }

        } else {
            View view = getActiveSubscribeView();
            view.setVisibility(View.GONE);
            saveBarView.setVisibility(View.GONE);

            // Hiding also removes the premium icon and both hints, so none of them stays on screen
            // with the bar gone.
            saveButton.setCompoundDrawables(null, null, null, null);
            rewardHintView.setVisibility(View.GONE);
            premiumHintView.setVisibility(View.GONE);
        }
    }

    private void resetPanels(boolean updateState) {
        ItemView panel = currentPanel;
        if (panel != null) {
            // The panel is released before the reference is dropped.
            panel.release();
            currentPanel = null;
        }

        setControlsVisible(true);
        // The main container is restored only in panel state 0. The sub container is emptied in
        // every state.
        if (panelState == 0) {
            mainPanelContainer.setVisibility(View.VISIBLE);
            subPanelContainer.setVisibility(View.GONE);
        }

        subPanelContainer.removeAllViews();

        refreshUndoRedo();
        scheduleDelayedCheck();

        // Mode handling may attach a new panel, so it runs last, after the old panel is gone.
        if (updateState) {
            handleModeChange();
        }
    }

    final void resetEditor() {
        resetPanels(true);
    }

    public void enterBlendMode() {
        editMode = 7;
        panelState = 4;
    }

    public void enterLayerEdit(StickerItem mission) {
        templateEditing = true;

        editMode = 8;
        canvasView.setEditMode(editMode);

        panelState = 5;

        remakePanel = menuProvider.getRemakePanel();
        remakePanel.setEditConfig(mission);
        remakePanel.setEditSource(currentTemplate);
    }

    public void enterCommunityEdit(CommunityContent content) {
        remakePanel = menuProvider.getRemakePanel();
        remakePanel.setContent(content);
    }

    public boolean openTemplatePanel() {
        if (!templateEditing) {
            return false;
        }

        RemakePreviewPanel panel = remakePanel;
        // Returns false when template editing is off or the remake panel is already showing.
        if (panel == currentPanel) {
            return false;
        }

        attachPanel(panel);
        showFloatingText();
        setLayerIconsVisible(false);

        editMode = 8;
        canvasView.setEditMode(editMode);

        history.pauseRecording();
        canvasView.getStickerLayout().getStickerView().clearHandingLayer();

        // Posted so the layers are rebuilt after the panel attach and the handling-layer clear
        // have taken effect. History recording stays paused meanwhile, so the rebuild is not
        // recorded as edits.
        canvasView.post(this::restoreLayerState);
        return true;
    }

    private void restoreLayerState() {
        currentMission = remakePanel.getEditConfig();
        setCurrentCutout(remakePanel.getEditSource());
        clearStickerLayout();
        // The sticker layout is emptied before the template is applied, so old stickers do not
        // stack under the new ones.
        applyCutout(currentTemplate);
    }

    public void clearStickerLayout() {
        canvasView.resetSelection();
        canvasView.getStickerLayout().removeAllStickers();
        // The view and the manager's item list are cleared together to keep them in step.
        layerManager.getStickerItems().clear();
    }

    public void setPreviewVisible(boolean visible) {
        if (visible == false) {
            previewImage.setImageBitmap(null);
            previewImage.setVisibility(View.GONE);
            previewMask.setVisibility(View.GONE);

            // The image is cleared before hiding, then a fresh preview is rendered and handed to
            // the remake panel if one exists.
            requestPreviewBitmap(true, bitmap -> onPreviewBitmap(bitmap), 0);

        } else {
            previewImage.setVisibility(View.VISIBLE);
            previewMask.setVisibility(View.VISIBLE);
        }
    }

    private void onPreviewBitmap(Bitmap bitmap) {
        RemakePreviewPanel panel = remakePanel;
        if (panel != null) {
            panel.setPreviewBitmap(bitmap);
        }
    }

    public void showFloatingText() {
        saveBarView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

        View activeView = getActiveSubscribeView();
        activeView.setVisibility(View.GONE);

        canvasEditText.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) canvasEditText.getLayoutParams();
        RectF rect = canvasView.getStickerView().getDisplayRect();
        // With no display rect yet, the previous layout params are kept.
        if (rect != null) {
            float margin = activity.getResources().getDimension(R.dimen.dimen_12_5dp);
            // The text is pinned to the bottom-right of the displayed image, inset by the margin.
            // For example, a 1080 px wide canvas with rect.right at 1000 and a 25 px margin gives
            // a right margin of 105.
            layoutParams.rightMargin = (int) (canvasView.getWidth() - rect.right + margin);
            layoutParams.bottomMargin = (int) (canvasView.getHeight() - rect.bottom + margin);
            canvasEditText.setLayoutParams(layoutParams);
        }
    }

    public void startImport(String imageUrl, int filter) {
        importPanel = menuProvider.getImportPanel();
        // Filter 0 reuses the page's stat info. Any other filter gets a new import-tagged task
        // that copies the content id and type when stat info exists.
        if (filter == 0) {
            importFromTemplate = true;
            importPanel.setStatInfo(statInfo);
        } else {
            importFromTemplate = false;
            DownloadTask info = new DownloadTask();
            info.fromPage = "cutout_edit_page";
            info.fromSource = "cutout_import";
            if (statInfo != null) {
                info.contentId = statInfo.contentId;
                info.contentType = statInfo.contentType;
            }
            importPanel.setStatInfo(info);
        }

        importPanel.setItemCallback(itemCallback);
        attachPanel(importPanel);
        importPanel.load(imageUrl, filter);

        // Controls stay hidden while the import panel is open.
        setControlsVisible(false);
        importing = true;
    }

    public void handleModeChange() {
        int mode = editMode;
        // Only modes 6 and 7 attach a panel; other modes leave the current state alone.
        if (mode != 6) {
            if (mode == 7) {
                simplifyPanel = menuProvider.getSimplifyPanel();
                attachPanel(simplifyPanel);
                hintView.setVisibility(View.VISIBLE);
            }
        } else {
            attachPanel(menuProvider.getTemplatePanel());
            hintView.setVisibility(View.VISIBLE);
        }
    }

    private void applyEditMode(int mode) {
        editMode = mode;
        canvasView.setEditMode(editMode);

        // modes 6 and 7 open their own panel; any other mode returns to the default editor
        if (mode != 6 && mode != 7) {
            // Any mode other than 6 or 7 fully resets the editor. Pending save work and layer edit
            // states are flushed before the panels are reset.
            prepareSave();
            layerManager.clearEditStates();

            panelModeActive = false;
            StickerItem mission = currentMission;
            if (mission != null) {
                history.setCurrentSticker(mission.sticker);
            }

            setLayerIconsVisible(true);
            hintView.setVisibility(View.GONE);
            canvasEditText.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

            resetEditor();
            reset();

            View g = getActiveSubscribeView();
            g.setVisibility(View.GONE);

            // The save button reappears after 2 s, and only if no panel was opened in the
            // meantime.
            hintView.postDelayed(this::showBottomPanel, 2000L);

            history.setRecordEnabled(true);

            canvasView.setBlurryVisible(false);
            previewImage.setImageBitmap(null);
            previewImage.setVisibility(View.GONE);
            clearTemplate();

            blurApplied = false;
            // panelState is reset before the presenters are notified, so they see the default
            // editor state.
            panelState = 0;

            canvasController.reset();
            bottomPanelPresenter.onEditStateChanged(createEditRequest());
            canvasController.onEditStateChanged(createEditRequest());
        } else {
            setLayerIconsVisible(false);
            hintView.setVisibility(View.VISIBLE);

            View v = getActiveSubscribeView();
            v.setVisibility(View.GONE);

            // History recording is off while a mode 6 or 7 panel is active. The other branch turns
            // it back on.
            history.setRecordEnabled(false);

            panelModeActive = true;
        }
    }

    private void showBottomPanel() {
        if (currentPanel != null) {
            return;
        }

        View v = getActiveSubscribeView();
        v.setVisibility(View.VISIBLE);
    }

    private void setEditLocked(boolean locked) {
        // Setting the current value again is a no-op, so controls and canvas mode are not
        // reapplied.
        if (editLocked == locked) {
            return;
        }

        editLocked = locked;
        if (locked) {
            setControlsVisible(false);
            // While locked, the canvas runs in mode 2 with controls hidden; unlocking returns it
            // to mode 0.
            canvasView.setEditMode(2);
        } else {
            setControlsVisible(true);
            canvasView.setEditMode(0);
        }
    }
}
