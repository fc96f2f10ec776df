package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.fennomex.camera.lite.business.SquareBundle;
import com.belsaren.quanodor.free.helper.TemplateTrackHelper;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.fennomex.camera.lite.AppHolder;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.ad.RewardAdManager2;
import com.fennomex.camera.lite.cutout.ui.tab.OperationTabUi;
import com.fennomex.camera.lite.cutout.ui.tab.TabOperationPresenter;
import com.fennomex.camera.lite.home.template.model.TemplateCacheManager;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.statistics.AdEventLogger;
import com.fennomex.camera.lite.statistics.ClickEventLogger;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.utils.TemplateStore;
import com.fennomex.camera.lite.utils.ToastUtils2;

import defPackage.CutoutEditActivity;
import defPackage.MomentUploadActivity;
import defPackage.TextEditorActivity;
import defPackage.BubbleEditText;
import defPackage.CutoutEditCanvasView;
import defPackage.LoadingDialog;
import defPackage.LoadingOverlayView;
import defPackage.CutoutItem;
import defPackage.RemakePreviewPanel;
import defPackage.SimplifyPanel;
import defPackage.LayerEditPanel;
import defPackage.LayerOperationListener;

import java.io.File;
import java.util.List;

import quanodor.ViewUtils;
import quanodor.LayerListener;
import quanodor.BaseCallback;
import quanodor.ItemView;
import quanodor.RenderEngine;
import quanodor.CommunityConfigKt;
import quanodor.InterstitialAdManager;
import quanodor.BlurController;
import quanodor.CutoutMenuProvider;
import quanodor.DownloadHelper;
import quanodor.StickerLayerManager;
import quanodor.RandomStickerLoader;
import quanodor.StickerImageSaver;
import quanodor.StickerLayerManager2;
import quanodor.ShareIntentProvider;
import quanodor.EditPanelCallback;
import quanodor.ListItemCallback;
import quanodor.ColorPanelCallback;
import quanodor.BottomPanelPresenter;
import quanodor.EditorPresenter;
import quanodor.CutoutStickerPanel;
import quanodor.StickerItem;
import quanodor.StickerTemplateHelper;
import quanodor.PreviewOperationPanel;
import quanodor.AbstractEditPage;
import quanodor.TemplateUseRecord;
import quanodor.TemplateDownloadHelper;
import quanodor.BackgroundLayerElement;
import quanodor.StickerInfo;

public class CutoutEditPage extends AbstractEditPage<ShareIntentProvider> {

    public enum RewardMode {
        REWARD_BLEND,
        REWARD_NORMAL
    }

    public interface TemplateApplyListener {
        void onTemplateApply(boolean applied);
    }

    String adUnitId;
    String adPlacementId;
    boolean rewarded;
    boolean active;
    CutoutMenuProvider cutoutSource;
    private TemplateDownloadHelper sessionRequest;
    StickerLayerManager layerManager;
    PreviewOperationPanel pageState;
    SimplifyPanel cacheHelper;
    EditorPresenter canvasController;
    LoadingDialog loadingView;
    boolean ready;
    CutoutEditCanvasView canvasView;
    Activity activity;
    private View overlayView;
    private int editorMode;
    private LottieAnimationView lottieView;
    private View emptyView2;
    private View blendView;
    private TextView actionText;
    private TextView nextButton;
    private TextView hintView;
    private FrameLayout operationSubmenuLayout;//配置tab的layout
    private FrameLayout editContainer;//编辑的layout
    private View bottomBar;
    private int editTabId;
    private InterstitialAdManager.HomeKeyReceiver loadCallback;
    private InterstitialAdManager.AdListener adCloseListener;
    private DownloadHelper exportTask;
    private LoadingOverlayView loadingView2;
    private final int layerOperationId;
    private SquareBundle businessManager;
    private Mission mission;
    private boolean isBusy;
    private boolean cancelled;
    private boolean exporting;

    private int editMode;
    final int defaultIndex;
    private ItemView activeRequest;
    private RemakePreviewPanel bottomBar2;
    private LayerEditPanel layerEditPanel;

    private boolean adLoaded;
    private BubbleEditText cutoutTool;
    private ImageView previewImage;
    private boolean isRequestingBitmap;
    final int sourceType;
    private CutoutItem currentTemplate;
    private LayerGroup selectedLayer;
    private final LayerOperationListener eventHelper;
    private BlurController blurController;
    private BottomPanelPresenter bottomPanelPresenter;
    boolean blendEnabled;

    RewardMode rewardMode;
    private String currentPath;

    private Matrix savedMatrix;
    StickerItem currentMission;
    private StickerLayerManager2 bitmapOperator;
    private File outputFile;

    private EditPanelCallback mainModuleCallback;
    private ColorPanelCallback glurgeCallback;
    private ListItemCallback blurHelper;

    /**
     * Checks run in priority order, and only the first matching state is unwound per press. A
     * visible reward loading dialog is handled before downloads, panels or popups, so reordering
     * changes what one press closes.
     */
    @Override
    public boolean onBackPressed() {
        RemakePreviewPanel previewPanel = bottomBar2;
        if (previewPanel != null && previewPanel.handleBackPressed()) {
            return false;
        }
        if (adLoaded && loadingView != null) {
            RewardAdManager2.getInstance(AppHolder.getContext()).cancelLoad("QUANODOR2_CutPayTemplate_Reward_VC46");
            // A back press during a blend reward relocks both panels and falls back to
            // REWARD_NORMAL, so the unlock is not kept without the reward.
            if (blendEnabled && rewardMode == RewardMode.REWARD_BLEND) {
                PreviewOperationPanel pageState = this.pageState;
                if (pageState != null) {
                    pageState.setUnlocked(false);
                }
                SimplifyPanel cacheHelper = this.cacheHelper;
                if (cacheHelper != null) {
                    cacheHelper.setUnlocked(false);
                }
                rewardMode = RewardMode.REWARD_NORMAL;
            }
            loadingView.dismiss();
            adLoaded = false;
            restoreAfterAdCancel();
            // The ids are cleared after logging, so the cancel event is logged once per ad
            // request.
            if (!TextUtils.isEmpty(adUnitId) && !TextUtils.isEmpty(adPlacementId)) {
                AdEventLogger.log("click_ad_pre", null, null, adPlacementId, adUnitId, null, "cancel");
                adPlacementId = null;
                adUnitId = null;
            }
            return false;
        }
        if (isRequestingBitmap) {
            LoadingOverlayView overlay = loadingView2;
            // This only applies while the overlay is showing. Otherwise the press falls through to
            // the later checks, and the null listener keeps the pending random sticker load from
            // reporting back here.
            if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                isRequestingBitmap = false;
                loadingView2.dismiss();
                RandomStickerLoader.setListener((RandomStickerLoader.Listener) null);
                return false;
            }
        }
        // A template download that is neither DONE nor FAILED is cancelled only while the overlay
        // is visible. sessionRequest and loadingView2 are dereferenced directly, so both must
        // exist before back can be pressed.
        if (sessionRequest.getState() != TemplateDownloadHelper.State.DONE
                && sessionRequest.getState() != TemplateDownloadHelper.State.FAILED
                && loadingView2.getVisibility() == View.VISIBLE) {
            loadingView2.dismiss();
            sessionRequest.cancel();
            return false;
        }
        LoadingDialog dialog = loadingView;
        // A visible loading dialog swallows the press with no action, so a save cannot be
        // interrupted from here.
        if (dialog != null && dialog.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (isBusy && shareProvider != null) {
            shareProvider.closePage(1);
            ClickEventLogger.logClick("cutout_cancel", "cutout_edit_page", null);
            return false;
        }
        // exporting is set by importLayer. The first back after an import closes the crop panel
        // through blurHelper and clears the flag.
        if (exporting && bottomBar2 != null) {
            exporting = false;
            blurHelper.close();
            return false;
        }
        ItemView panel = activeRequest;
        if (panel != null) {
            // While the layer edit panel shows its overlay, back cancels the download, resets the
            // panel and hides the overlay instead of leaving the panel.
            if (panel == this.layerEditPanel) {
                LoadingOverlayView overlay = loadingView2;
                if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                    if (exportTask != null) {
                        boolean ready = this.ready;
                    }
                    getDownloadHelper().cancel();
                    LayerEditPanel layerEditPanel = this.layerEditPanel;
                    if (layerEditPanel != null) {
                        layerEditPanel.reset();
                    }
                    loadingView2.setVisibility(View.GONE);
                    return false;
                }
            }
            // The attached panel gets the press first and is logged as "back". If it declines, its
            // callback closes it.
            if (activeRequest.handleBackPressed()) {
                reportSubPage("back");
                return true;
            }
            BaseCallback callback = (BaseCallback) activeRequest.getCallback();
            if (callback != null) {
                callback.close();
                return false;
            }
        } else if (dismissPopup()) {
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        if (canvasView != null) {
            canvasView.onPageResume();
        }
        InterstitialAdManager.getInstance().setForeground(true);
        if (activeRequest != null) {
            activeRequest.onResume();
            return;
        }
        if (canvasController != null) {
            canvasController.onResume();
        }
        if (canvasView != null) {
            // After the 1000 ms delay, refreshAfterResume checks activeRequest again, since a
            // panel may have been attached meanwhile.
            canvasView.postDelayed(this::refreshAfterResume, 1000L);
        }
    }

    private void refreshAfterResume() {
        if (activeRequest != null) {
            return;
        }
        showDefaultPanel();
    }

    @Override
    public void onPause() {
        if (activeRequest != null) {
            activeRequest.onPause();
            return;
        }
        if (canvasController != null) {
            canvasController.onPause();
        }
    }

    private void chooseImage() {
        // At 15 or more layers no picker starts and a toast shows the cap. chooseSampleImage and
        // openTextEditor check the same cap; keep the three equal. Request codes 1001, 1002 and
        // 1003 tell the results apart.
        if (layerManager.getLayerCount() >= 15) {
            String text = String.format(activity.getResources().getString(R.string.max_select_counts),
                    Integer.valueOf(15));
            ToastUtils2.show(activity, text);
            return;
        }
        CutoutEditActivity.start(activity, 1002);
    }

    private void chooseSampleImage() {
        if (layerManager.getLayerCount() >= 15) {
            String text = String.format(activity.getResources().getString(R.string.max_select_counts),
                    Integer.valueOf(15));
            ToastUtils2.show(activity, text);
            return;
        }
        CutoutEditActivity.start(activity, 1003);
    }

    private void openTextEditor() {
        if (layerManager.getLayerCount() >= 15) {
            String text = String.format(activity.getResources().getString(R.string.max_select_counts),
                    Integer.valueOf(15));
            ToastUtils2.show(activity, text);
            return;
        }
        TextEditorActivity.Companion.start(activity, "cutout_edit_page", 1001, null);
    }

    private void showOperationTab(boolean show, int type) {
        TabOperationPresenter tabs = cutoutSource.getStickerTab();
        tabs.setTabType(type);
        tabs.setShowClose(show);
        tabs.setPanelCallback(mainModuleCallback);
        showPanel(tabs);
        // Only when show is true does the tab also hide the controls and put the canvas in edit
        // mode 2.
        if (show) {
            setControlsVisible(false);
            canvasView.setEditMode(2);
        }
    }

    private void showStickerPanel(boolean clear) {
        CutoutStickerPanel panel = cutoutSource.getStatusTab();
        panel.setCloseVisible(clear);
        panel.setPanelCallback(glurgeCallback);
        showPanel(panel);
        if (clear) {
            setControlsVisible(false);
            canvasView.setEditMode(2);
        }
    }

    private void showPanel(ItemView panel) {
        // Showing the panel that is already attached does nothing.
        if (activeRequest == panel) {
            return;
        }

        // Background mode is set from isOutputEmpty before the panel is attached.
        if (panel instanceof OperationTabUi) {
            ((OperationTabUi) panel).setBackgroundMode(isOutputEmpty());
        }

        LayerListener handler = panel.getHandler();
        // The handler type decides the path. Some types act on the current layer and return
        // without attaching the panel; the others adjust the canvas and fall through to
        // attachPanel.
        switch (handler.type) {
            case 23105:
            case 23106:
                setBottomBarVisible(false);
                break;
            case 22006:
            case 22010:
            case 22013:
            case 22018:
            case 22019:
            case 22021:
            case 22022:
                setControlsVisible(false);
                // Mode 2 is posted to run after the next layout pass, not set immediately.
                canvasView.postOnLayout(this::restoreEditMode);
                break;
            case 22007:
                setControlsVisible(false);
                canvasView.setEditMode(3);
                break;
            case 22008:
                // This marks cancelled and enters eraser mode with zoom enabled and eraser type 1.
                cancelled = true;
                enterEraserMode();
                setBottomBarVisible(false);
                canvasView.setEditMode(2);
                canvasView.setZoomable(true);
                canvasView.setEraserType(1);
                break;
            case 22009:
                saveLayerBitmap(canvasView, canvasController.getToolbarView());
                return;
            case 22011:
                canvasView.pauseStickerView();
                createEditRequest();
                bottomPanelPresenter.refresh();
                canvasController.refresh();
                return;
            case 22012:
                canvasView.resumeStickerView();
                createEditRequest();
                bottomPanelPresenter.refresh();
                canvasController.refresh();
                return;
            case 22020: {
                // This toggles the lock of the handled layer and does nothing when no layer is
                // handled. The presenter is synced from the layer's state after the toggle.
                ILayer layer = canvasView.getHandingLayer();
                if (layer == null) {
                    return;
                }
                if (layer.isLocked()) {
                    layer.setLocked(false);
                    ToastUtils2.show(activity, R.string.unlocked);
                } else {
                    layer.setLocked(true);
                    ToastUtils2.show(activity, R.string.locked);
                }
                bottomPanelPresenter.setLocked(layer.isLocked());
                bottomPanelPresenter.refresh();
                canvasView.refreshStickers();
                return;
            }
            case 22023:
            case 22027:
            case 22028:
            case 22029:
            case 22030:
            case 22031: {
                ILayer layer = canvasView.getHandingLayer();
                if (layer == null) {
                    return;
                }
                // The handler type is passed unchanged as the layer action code.
                canvasView.getStickerLayout().applyLayerAction(layer, handler.type);
                canvasView.refreshStickers();
                return;
            }
            case 22024:
                setControlsVisible(false);
                canvasView.setEditMode(5);
                break;
            case 22025:
                setControlsVisible(false);
                canvasView.setEditMode(1);
                break;
            case 22026:
                if (eventHelper != null) {
                    ILayer layer = canvasView.getHandingLayer();
                    eventHelper.onLayerLocked(layer);
                }
                return;
            case 22032:
            case 22033:
            case 22034:
                break;
            default:
                // The bottom bar is hidden only once it is ready.
                ViewUtils.runWhenReady(bottomBar, this::hideBottomBar);
                break;
        }
        attachPanel(panel);
    }

    private void restoreEditMode() {
        canvasView.setEditMode(2);
    }

    private void hideBottomBar() {
        setBottomBarVisible(false);
    }

    private void attachPanel(ItemView item) {
        operationSubmenuLayout.setVisibility(View.VISIBLE);
        editContainer.setVisibility(View.GONE);
        View submenuLayout = item.createView(LayoutInflater.from(activity));
        ViewParent parent = submenuLayout.getParent();
        // A reused panel view may still sit in an old parent. addView throws IllegalStateException
        // for a view that already has a parent, so it is detached first. This clears every child
        // of that old parent.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeAllViews();
        }
        operationSubmenuLayout.removeAllViews();
        operationSubmenuLayout.addView(submenuLayout);
        waitForLayout(submenuLayout, item);
        // The previous panel is released only after the new view is in place. activeRequest then
        // always names the attached panel.
        if (activeRequest != null) {
            activeRequest.release();
        }
        activeRequest = item;
    }

    /**
     * Only LayerGroup layers are imported. A missing CutoutItem is built from the sticker.
     */
    private void importLayer(ILayer layer) {
        if (!(layer instanceof LayerGroup)) {
            return;
        }
        LayerGroup sticker = (LayerGroup) layer;
        CutoutItem template = sticker.getTarget().cutoutItem;
        if (template == null) template = new CutoutItem(sticker);

        // With no bitmap and no source, nothing changes. Otherwise the layer bitmap is saved so
        // the item gets an image path.
        if (template.getBitmap() == null) {
            if (template.source == null) {
                return;
            }
            sticker.saveBitmap();
            template.imagePath = sticker.getTarget().imagePath;
        }
        this.selectedLayer = sticker;

        bottomBar2 = cutoutSource.getSmartCropTab();
        DownloadTask params = new DownloadTask();
        params.page = "cutout_edit_page";
        params.action = "cutout_import";
        if (statisticInfo != null) {
            params.category = statisticInfo.category;
            params.topic = statisticInfo.topic;
        }
        bottomBar2.setTaskInfo(params);
        bottomBar2.setCallback(blurHelper);
        attachPanel(bottomBar2);
        // Cut mode 11 is used only when both the sticker target and the background element are
        // type 1; otherwise mode 9.
        if (1 == sticker.getTarget().type && 1 == canvasView.getBackgroundLayerElement().type) {
            bottomBar2.startCut(template, 11);
        } else {
            bottomBar2.startCut(template, 9);
        }
        setControlsVisible(false);
        isBusy = false;
        // Setting exporting makes the next back press close the crop panel.
        exporting = true;
        if (editMode == 6 || editMode == 7) {
            hintView.setVisibility(View.GONE);
        }

    }

    private void adjustCanvasLayout(float slideOffset, int mode) {
        if (canvasView == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasView.getLayoutParams();
        int topMargin = params.topMargin;
        // The cast binds before the division, so the offset is truncated and then halved with
        // integer division. For example, 61.8 gives 61 / 2 = 30, and with editTabId 100 the top
        // margin becomes 70.
        params.topMargin = editTabId - (int) slideOffset / 2;
        // The bottom margin shifts by the same amount the top moved, in the other direction, so
        // the canvas keeps its height. Moving top from 100 to 70 grows the bottom margin by 30.
        params.bottomMargin += topMargin - params.topMargin;
        canvasView.setLayoutParams(params);
        if (mode == 0) {
            canvasView.setIcons(true);
            setLayerIconsVisible(true);
        } else {
            canvasView.setIcons(false);
            setLayerIconsVisible(false);
        }
    }

    private void reportSubPage(String key) {
        String hasFlipped = null;
        // The "enhance" key skips the enhanced check on the handled layer. In mode 7 the switch
        // can still mark it enhanced.
        if (!"enhance".equals(key)) {
            ILayer layer = canvasView.getHandingLayer();
            if (layer != null && layer.getTarget().enhanceResult != null) {
                hasFlipped = "enhanced";
            }
        }
        String flipResult = null;
        String resultType;
        // A result type is reported only for edit modes 6 and 7.
        switch (editMode) {
            case 6:
                resultType = "template";
                break;
            case 7:
                resultType = "cutout";
                flipResult = canvasView.getLayerCountText();
                if (cacheHelper != null && cacheHelper.isSwitchChecked()) {
                    hasFlipped = "enhanced";
                }
                break;
            default:
                resultType = null;
                break;
        }
        reportFullEvent("cutout_sub_page", statisticInfo != null ? statisticInfo.fromSource : null,
                statisticInfo != null ? statisticInfo.fromPage : null, key, statisticInfo != null ? statisticInfo.topic : null,
                statisticInfo != null ? statisticInfo.category : null, hasFlipped, resultType, flipResult);
    }

    private void shareToMoment() {
        long timestamp = -1L;
        // Source type 1 uses the bundle timestamp and 2 the mission id. Only a positive value with
        // an output file opens moment upload; anything else goes to the share intent.
        if (resolveSourceType() == 1){
            timestamp = businessManager.getTimestamp();
        }else if(resolveSourceType() == 2){
            timestamp = mission.getMissionId();
        }
        if (timestamp > 0 && outputFile != null) {
            MomentUploadActivity.start(activity, 10001,
                    outputFile.getAbsolutePath(), timestamp, null, 0,
                    "cutout_edit_page", null);
        } else {
            if (shareProvider != null) {
                StickerInfo info = stickerInfos.get(templateSelector.getCurrentIndex());
                List<ILayer> layers = canvasView.getLayersList();
                boolean hasBgChanged = false;
                EditSnapshot result = new EditSnapshot();
                result.transform = savedMatrix;
                result.material = info;
                // Only LayerGroup layers count, and the loop stops at the first target with
                // sourceType 1.
                for (ILayer layer : layers) {
                    if (!(layer instanceof LayerGroup)) {
                        continue;
                    }
                    BackgroundLayerElement element = layer.getTarget();
                    if (element != null && element.sourceType == 1) {
                        hasBgChanged = true;
                        break;
                    }
                }
                shareProvider.createShareIntent(currentPath, outputFile == null ? null : outputFile.getAbsolutePath(),
                        templateSelector.getCurrentIndex(), hasBgChanged, currentMission);
                TemplateTrackHelper.trackEvent("template_edit_done");
            }
        }
    }

    private void applyBitmapAsTemplate(Bitmap bitmap, boolean save) {
        StickerItem template = StickerTemplateHelper.createTemplateConfig(editorMode, canvasView, stickerInfos, templateSelector, bitmap);
        // The new config takes the sticker and community content of the current mission, and hands
        // its extraId back to it.
        if (currentMission != null) {
            template.sticker = currentMission.sticker;
            template.communityContent = currentMission.communityContent;
            currentMission.extraId = template.extraId;
        }
        // When community is enabled, the new config replaces currentMission.
        if (CommunityConfigKt.isCommunityEnabled()) {
            currentMission = template;
        }
        TemplateStore.INSTANCE.saveTemplate(template, save);
    }

    private void saveEdit(boolean silent) {
        // While an ad is showing, the save is handed to showAdThenSave.
        if (isAdShowing()) {
            showAdThenSave();
            return;
        }
        // Silent saves and empty output show a plain message. Otherwise the interstitial loading
        // flow runs, with the home key receiver registered only once.
        if (silent || isOutputEmpty()) {
            loadingView.setMessage(R.string.saving_photo);
        } else {
            String tip = this.canvasView.getResources().getString(R.string.saving_photo);
            if (loadCallback == null) {
                loadCallback = InterstitialAdManager.getInstance().createHomeKeyReceiver();
                InterstitialAdManager.getInstance().registerHomeKeyReceiver(activity, loadCallback);
            }
            InterstitialAdManager.getInstance().showLoadingAndAd(activity, tip,
                    null, Gravity.TOP, adCloseListener);
        }

        // cancel handling layer
        canvasView.getStickerLayout().setHandlingLayer(null);
        // The image matrix is copied, so later canvas changes do not alter the snapshot used for
        // sharing. The handling layer is cleared before this and before the posted export.
        savedMatrix = new Matrix(canvasView.getImageMatrix());
        canvasView.postOnLayout(() -> finishSave(silent));
    }

    /**
     * Two exports run in sequence: first with background after 1000 ms, then without background
     * immediately. Both bitmaps reach the background save together.
     */
    private void finishSave(boolean silent) {
        prepareSave();
        applyLayerDelayed(true, bitmap -> onSaveBitmap(silent, bitmap), 1000);
    }

    private void onSaveBitmap(boolean silent, final Bitmap bitmap) {
        applyLayerDelayed(false, bitmap1 -> handleExportedBitmap(bitmap, silent, bitmap1), 0);
    }

    private void handleExportedBitmap(final Bitmap bitmap, boolean silent, Bitmap bitmap1) {
        // Saving runs on a background thread, and the result is handled on the UI thread.
        Task.callInBackground(() -> exportEditedImage(bitmap, bitmap1)).continueWith(task
                -> onSaveFinished(silent, (Task<String>) task), Task.UI_THREAD_EXECUTOR);
    }

    private String exportEditedImage(Bitmap presentationBitmap, Bitmap bitmap) throws Exception {
        String result = saveEditedImage(presentationBitmap, bitmap);
        if (currentMission != null || CommunityConfigKt.isCommunityEnabled()) {
            applyBitmapAsTemplate(bitmap, CommunityConfigKt.isCommunityEnabled());
        }
        // Clearing active lets startExport accept a new request.
        active = false;
        return result;
    }

    private Object onSaveFinished(boolean silent, Task task) throws Exception {
        handleSaveResult(task, silent);
        return null;
    }

    private void exportBlendedBitmap() {
        // With nothing to record, active is cleared at once. Otherwise it is cleared after the
        // background apply.
        if (currentMission == null && !CommunityConfigKt.isCommunityEnabled()) {
            active = false;
            return;
        }
        applyLayerDelayed(false, bitmap -> applyBitmapInBackground(bitmap), 0);
    }

    private void applyBitmapInBackground(final Bitmap bitmap) {
        Task.callInBackground(() -> finishBitmapApply(bitmap));
    }

    private Object finishBitmapApply(Bitmap bitmap) throws Exception {
        applyBitmapAsTemplate(bitmap, false);
        active = false;
        return null;
    }

    private void saveTemplateRecord(String path) {
        // This is skipped when community is enabled, and any exception is swallowed so recording
        // cannot interrupt the caller.
        if (CommunityConfigKt.isCommunityEnabled()) {
            return;
        }
        try {
            if (currentMission != null) {
                StickerInfo info = currentMission.sticker;
                TemplateUseRecord record = new TemplateUseRecord(info);
                record.setFinishFilePath(path);
                TemplateCacheManager.INSTANCE.saveRecord(record);
            }
        } catch (Exception ignored) {
        }
    }

    private void startExport(boolean bg, int exportType) {
        // active guards re-entry. A second export while one runs only shows the saving toast.
        if (active) {
            ToastUtils2.show(activity, R.string.saving);
            return;
        }
        active = true;
        canvasView.postOnLayout(() -> exportAfterLayout(bg, exportType));
    }

    private void exportAfterLayout(boolean b, int i) {
        prepareSave();
        applyLayerDelayed(b, bitmap -> onExportBitmap(i, bitmap), 1000);
    }

    private void onExportBitmap(int i, final Bitmap bitmap) {
        dispatchExport(i, bitmap);
    }

    private void dispatchExport(int i, final Bitmap bitmap) {
        switch (i) {
            case 0:
                Task.callInBackground(() -> openCutoutPageAsync(bitmap));
                // active is cleared right after scheduling, without waiting for the page to open.
                active = false;
                break;
            case 1:
                saveImage(bitmap);
                exportBlendedBitmap();
                break;
            default:
                break;

        }
    }

    private Object openCutoutPageAsync(Bitmap bitmap) throws Exception {
        openCutoutPage(bitmap, activity, editMode);
        return null;
    }

    public void applyLayerDelayed(boolean background, RenderEngine.BitmapExportCallback exportCallback, int delay) {
        // The delay is in milliseconds on the canvas queue, so the export starts on the UI thread.
        canvasView.postDelayed(() -> applyLayerCallback(background, exportCallback), delay);
    }

    private void applyLayerCallback(boolean background, RenderEngine.BitmapExportCallback exportCallback) {
        canvasView.getStickerLayout().exportBitmap(background, exportCallback);
    }

    private void applyToLayer(ILayer layer, RenderEngine.BitmapExportCallback exportCallback) {
        canvasView.getStickerLayout().exportLayerBitmap(layer, exportCallback);
    }

    /**
     * 保存贴纸编辑后图片
     */
    protected void saveLayerBitmap(CutoutEditCanvasView canvasView, View toolBar) {

        final ILayer layer = canvasView.getHandingLayer();
        // A handled layer with a mask bitmap is required; otherwise save_failed is shown.
        if (layer == null) {
            ToastUtils2.show(rootView.getContext(), R.string.save_failed);
            return;
        }

        if (layer.getMaskBitmap() == null) {
            ToastUtils2.show(rootView.getContext(), R.string.save_failed);
            return;
        }

        // Window rects and the matrix are captured before the asynchronous export, so the
        // animation starts from the pre-export positions.
        Rect toolbarRect = LoadingOverlayView.getViewRectInWindow(toolBar);
        final Matrix originMatrix = layer.getMatrix();
        final Rect originRect = LoadingOverlayView.getViewRectInWindow(canvasView);
        applyToLayer(layer, bitmap -> onLayerBitmapReady(toolBar, layer, originMatrix, originRect, toolbarRect, bitmap));
    }

    private void onLayerBitmapReady(View toolBar, ILayer layer, Matrix originMatrix, Rect originRect,
                                    Rect toolbarRect, Bitmap bitmap) {
        if (null == bitmap) {
            ToastUtils2.show(rootView.getContext(), R.string.save_failed);
            return;
        }

        // The animation and the save run in parallel. The toast reflects only the save outcome.
        rootView.post(() -> animateLayer(toolBar, bitmap, layer, originMatrix, originRect, toolbarRect));
        StickerImageSaver.saveStickerImage(rootView.getContext(), bitmap, new StickerImageSaver
                .SaveCallback() {
            @Override
            public void onSaved() {
                ToastUtils2.show(CutoutEditPage.this.rootView.getContext(), R.string.save_succeed);
            }

            @Override
            public void onFailed() {
                ToastUtils2.show(CutoutEditPage.this.rootView.getContext(), R.string.save_failed);
            }
        });
    }

}
