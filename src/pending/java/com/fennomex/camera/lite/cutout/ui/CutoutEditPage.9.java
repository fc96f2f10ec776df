package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.fennomex.camera.lite.business.SquareBundle;
import com.belsaren.quanodor.free.resource.database.ResourceLockHelper;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.belsaren.quanodor.free.text.model.CustomTextInfo;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.fennomex.camera.lite.reuse.EditSnapshot;
import com.fennomex.camera.lite.reuse.StickerProp;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;
import com.fennomex.camera.lite.utils.ToastUtils2;

import defPackage.BubbleEditText;
import defPackage.CutoutEditActivity;
import defPackage.CutoutEditCanvasView;
import defPackage.CutoutItem;
import defPackage.EffectPanel;
import defPackage.LoadingOverlayView;
import defPackage.MomentUploadActivity;
import defPackage.SimplifyPanel;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import quanodor.AbstractEditPage;
import quanodor.BackgroundLayerElement;
import quanodor.BitmapLoader;
import quanodor.BlurUtils;
import quanodor.BottomPanelPresenter;
import quanodor.BrushParams;
import quanodor.CutoutMenuProvider;
import quanodor.CutoutTool;
import quanodor.EditMenu;
import quanodor.EditorPresenter;
import quanodor.GuideTip;
import quanodor.HistoryState;
import quanodor.LayerState;
import quanodor.PreviewOperationPanel;
import quanodor.RemoteConfig;
import quanodor.ShareIntentProvider;
import quanodor.StickerInfo;
import quanodor.StickerItem;
import quanodor.StickerLayerManager;
import quanodor.StickerLayerManager2;
import quanodor.TemplateDownloadHelper;
import quanodor.TemplateOperationPanel;
import quanodor.UndoRedoHistory;

public class CutoutEditPage extends AbstractEditPage<ShareIntentProvider> {
    private TextView hintView;
    private View emptyView;
    private View normalView;
    CutoutEditCanvasView canvasView;
    private BubbleEditText overlayView;
    private LottieAnimationView lottieAnimationView;
    private EditMenu currentMenu;
    EditorPresenter canvasController;
    private Mission mission;
    private GuideTip guideTip;
    private View blendView;
    private View extraView;
    private CutoutItem dataCache;
    private BottomPanelPresenter bottomPanelPresenter;
    StickerItem currentMission;
    boolean hasTemplate;
    CutoutItem backgroundData;
    PreviewOperationPanel pageState;
    SimplifyPanel cacheHelper;
    private EffectPanel effectPanel;
    private String currentPath;
    private File outputFile;
    private final int sourceType;
    private int editMode;
    boolean adShown;
    private boolean adLoaded;
    boolean blendEnabled;
    private int editorMode;
    private AtomicBoolean applyDone;
    final int pageIndex;
    private boolean blurApplied;
    private BlurBean blurBean;
    boolean disabled;
    private TemplateDownloadHelper sessionRequest;
    Activity activity;
    CutoutMenuProvider cutoutSource;
    UndoRedoHistory cutoutResult;
    private SquareBundle businessManager;
    StickerLayerManager layerManager;
    private StickerLayerManager2 bitmapOperator;
    int applyState;
    private int pendingAction;
    private Handler mainHandler;

    public enum RewardMode {
        REWARD_BLEND, REWARD_NORMAL
    }

    public interface TemplateApplyListener {
        void onTemplateApply(boolean success);
    }

    private void scheduleLayoutUpdate() {
        // The blur is applied only once the canvas reports it is ready.
        canvasView.runWhenReady(this::applyBlurBackground);
    }

    private void applyBlurBackground() {
        BlurUtils.applyBlurBean(canvasView, getCutoutTool(), blurBean);
    }

    public void applyTemplate(StickerItem item, int requestCode) {
        applyTemplateWithListener(item, requestCode, null);
    }

    public void applyTemplateWithListener(StickerItem item, int requestCode, TemplateApplyListener listener) {
        boolean needSwitchPage = false;
        if (item == null) {
            if (listener != null) {
                listener.onTemplateApply(false);
            }
            return;
        }

        switch (requestCode) {
            // Request codes 3 and 4 mark a template without going through the unlock check. Only 3
            // counts as downloaded in the apply step below.
            case 3:
            case 4:
                hasTemplate = true;
                editorMode = item.type;
                cutoutResult.setTemplate(item.info);
                break;
            case 1:
            case 0:
                break;
            // Request code 2 is the only path that can stop for unlocking. In that case the
            // template is not posted and the listener is never called.
            case 2:
                blendEnabled = RemoteConfig.isBlendEnabled();
                if (blendEnabled) {
                    applyState = 3;
                    hideEditor();
                } else {
                    applyState = 0;
                }
                currentMission = item;
                needSwitchPage = needsUnlock(item);
                hasTemplate = true;
                editorMode = item.type;
                cutoutResult.setTemplate(item.info);
                break;
            default:
                break;
        }

        if (item.info != null) {
            applySticker(item.info);
        }

        // This is set even when the unlock chooser was opened instead.
        applyDone.set(true);

        if (!needSwitchPage) {
            boolean isDownloaded = requestCode == 3;
            if (postApplyTemplate(item, dataCache, listener, isDownloaded)) {
                currentMission = item;
                // Template type 0 maps to status 0 and any other type to 1.
                setStatusCode(currentMission.type == 0 ? 0 : 1);
            }
        }
    }

    /**
     * This opens the chooser for a type 1 template, or for one with a type 1 prop. A true result
     * means application was skipped.
     */
    private boolean needsUnlock(StickerItem item) {
        if (item.type == 1) {
            showUnlockDialog(item, 1007);
            return true;
        }
        if (item.props != null) {
            for (StickerProp prop : item.props) {
                if (prop.config.type == 1) {
                    showUnlockDialog(item, 1007);
                    return true;
                }
            }
        }
        return false;
    }

    private void showUnlockDialog(StickerItem item, int requestCode) {
        CutoutEditActivity.openSampleImageChooser(activity, requestCode, getCutoutName(item));
    }

    /**
     * Returns null unless unlock preview is enabled. The path comes from the background for type
     * 1, otherwise from the first type 1 prop.
     */
    private String getCutoutName(StickerItem item) {
        if (!RemoteConfig.isUnlockPreviewEnabled()) {
            return null;
        }
        if (item == null) {
            return null;
        }
        if (item.type == 1) {
            return item.snapshot.getBackgroundPath();
        }
        if (item.props == null) {
            return null;
        }
        for (StickerProp prop : item.props) {
            if (prop.config.type == 1) {
                return prop.resource.getPath();
            }
        }
        return null;
    }

    private void applyCutout(CutoutItem data) {
        postApplyTemplate(currentMission, data, null, false);
    }


    /**
     * A null item shows a toast and returns false without notifying any listener. Otherwise the
     * work is posted to the canvas message queue.
     */
    private boolean postApplyTemplate(StickerItem item, CutoutItem data, TemplateApplyListener listener, boolean isDownloaded) {
        if (item == null) {
            ToastUtils2.show(activity, R.string.no_person_for_template);
            return false;
        }

        canvasView.post(() -> applyTemplateOnCanvas(item, data, listener, isDownloaded));
        return true;
    }

    private void applyTemplateOnCanvas(StickerItem item, CutoutItem data, TemplateApplyListener listener, boolean isDownloaded) {
        if (applyState != 0) {
            setControlsVisible(false);
        }

        if (item.type == 1) {
            applyBackgroundTemplate(item, data, listener, isDownloaded);
        } else {
            loadBackgroundAndApply(item, data, listener, isDownloaded);
        }

        if (isDownloaded) {
            // This runs as soon as the loading work is started, before the background task and its
            // continuation complete.
            reset();
        }
    }

    private void loadBackgroundAndApply(final StickerItem item, final CutoutItem data, final TemplateApplyListener listener, final boolean isDownloaded) {
        String path;
        if (item.snapshot != null) {
            path = item.snapshot.getBackgroundPath();
            setBackgroundInfo(item.snapshot.backgroundInfo);
        } else {
            path = null;
        }

        // This flag stays set while the template loads. Only the UI-thread continuation clears it,
        // after the background work finishes.
        canvasView.getStickerLayout().setApplyTemplateFlag(true);
        overlayView.setVisibility(View.VISIBLE);
        BitmapLoader.loadBitmap(activity, path, bitmap -> onBackgroundLoaded(item, data, isDownloaded, listener, bitmap));
    }

    private void onBackgroundLoaded(StickerItem item, CutoutItem data, boolean isDownloaded, TemplateApplyListener listener, Bitmap bitmap) {
        canvasView.applySnapshot(item.snapshot);
        editState = currentMission.snapshot;
        // A missing or undecodable background leaves the canvas transparent.
        if (bitmap == null) {
            canvasView.setTransparentBackground();
        } else {
            canvasView.setBitmap(bitmap);
        }
        // Runs on a background thread and continues on the UI thread. prepareTemplate must set
        // backgroundData through bindMainSticker before applyStickerLayers reads it.
        Task.callInBackground(() -> prepareTemplate(item, data))
                .continueWith(task -> onTemplatePrepared(isDownloaded, listener, task), Task.UI_THREAD_EXECUTOR);
    }

    private Object prepareTemplate(StickerItem item, CutoutItem data) throws Exception {
        prepareTextProps(item);
        bindMainSticker(item.type, data);
        applyStickerLayers(item, data);
        return null;
    }

    private Object onTemplatePrepared(boolean isDownloaded, TemplateApplyListener listener, Task<Object> task) throws Exception {
        canvasView.getStickerLayout().setApplyTemplateFlag(false);
        LayerGroup mainCutoutSticker = canvasView.getMainCutoutSticker();
        if (isDownloaded && mainCutoutSticker != null) {
            clearTemplate();
            setCurrentCutout(new CutoutItem(mainCutoutSticker));
        }
        canvasView.getStickerLayout().setHandlingLayer(mainCutoutSticker);

        // With blur applied and the preview panel active, the brush state is reset and the current
        // bitmap pushed through the layer manager again.
        if (blurApplied && pageState != null && pageState.isActive() && mainCutoutSticker != null) {
            mainCutoutSticker.getElement().brushParams = new BrushParams();
            layerManager.setLayerBitmap(mainCutoutSticker, mainCutoutSticker.getElement().getBitmap());
        }
        attachMainSticker(mainCutoutSticker);
        applyPendingState();

        // With no menu open, the history baseline is rebuilt from the state just applied.
        if (currentMenu == null) {
            clearTemplate();
        }
        canvasController.hideGuide();

        canvasView.invalidateCanvas();

        overlayView.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.onTemplateApply(true);
        }
        return null;
    }

    private void applyBackgroundTemplate(StickerItem item, CutoutItem data, TemplateApplyListener listener, boolean isDownloaded) {
        // The background comes from the first source found: the passed data, then the main
        // sticker's cutoutItem, then the background element's cutoutItem. Last, a new item is
        // built from the group, used only when its originalPath is non-empty.
        Bitmap background = null;
        if (data != null) {
            background = data.getSourceBitmap();
        } else {
            final LayerGroup group = canvasView.getMainCutoutSticker();
            if (group != null && group.getElement().cutoutItem != null) {
                background = group.getElement().cutoutItem.getSourceBitmap();
                data = group.getElement().cutoutItem;
            } else {
                if (canvasView.getBackgroundLayerElement().cutoutItem != null) {
                    background = canvasView.getBackgroundLayerElement().cutoutItem.getSourceBitmap();
                    data = canvasView.getBackgroundLayerElement().cutoutItem;
                } else if (group != null) {
                    CutoutItem cutoutItem = new CutoutItem(group);
                    data = cutoutItem;
                    if (!TextUtils.isEmpty(cutoutItem.originalPath)) {
                        background = group.getBitmap();
                        setCurrentCutout(data);
                    }
                }
            }
        }

        // A downloaded template always uses its own snapshot bitmap, whatever was found above.
        if (isDownloaded) {
            background = item.snapshot.bitmap;
        }

        if (background != null) {
            canvasView.getBackgroundLayerElement().layerMode = 1;
            canvasView.applySnapshot(item.snapshot);
            editState = currentMission.snapshot;
            canvasView.setBitmap(background);
            canvasView.getStickerLayout().setApplyTemplateFlag(true);
            overlayView.setVisibility(View.VISIBLE);

            CutoutItem cutoutItem = data;
            Task.callInBackground(() -> prepareBackgroundTemplate(item, cutoutItem))
                    .continueWith(task -> onBackgroundTemplatePrepared(isDownloaded, listener, task), Task.UI_THREAD_EXECUTOR);
        } else {
            ToastUtils2.show(activity, R.string.no_person_for_template);
            if (listener != null) {
                listener.onTemplateApply(false);
            }
        }
    }

    private Object prepareBackgroundTemplate(StickerItem item, CutoutItem cutoutItem) throws Exception {
        prepareTextProps(item);
        // The cutout bitmap is loaded only if it is not already present.
        if (cutoutItem != null && cutoutItem.cutoutBitmap == null) {
            cutoutItem.cutoutBitmap = cutoutItem.loadCutoutBitmap();
        }
        bindMainSticker(item.type, cutoutItem);
        applyStickerLayers(item, cutoutItem);
        return null;
    }

    /**
     * Unlike onTemplatePrepared, this skips the blur brush reset and attachMainSticker.
     */
    private Object onBackgroundTemplatePrepared(boolean isDownloaded, TemplateApplyListener listener, Task<Object> task) throws Exception {
        canvasView.getStickerLayout().setApplyTemplateFlag(false);
        LayerGroup mainCutoutSticker = canvasView.getMainCutoutSticker();
        if (isDownloaded && mainCutoutSticker != null) {
            clearTemplate();
            setCurrentCutout(new CutoutItem(mainCutoutSticker));
        }
        canvasView.getStickerLayout().setHandlingLayer(mainCutoutSticker);

        applyPendingState();

        if (currentMenu == null) {
            clearTemplate();
        }
        canvasController.hideGuide();

        canvasView.invalidateCanvas();

        overlayView.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.onTemplateApply(true);
        }
        return null;
    }

    private void prepareTextProps(StickerItem item) {
        if (item.props == null) {
            return;
        }

        for (StickerProp prop : item.props) {
            if (prop.config.type == 3) {
                if (prop.config.textInfo != null) {
                    CustomTextInfo info = prop.config.textInfo;
                    // All text props share the one overlayView, so each prop's text must be drawn
                    // and captured before the next prop overwrites it.
                    overlayView.post(() -> applyTextInfo(info, prop));
                    // Gives the text view time to render before the next prop is queued.
                    try {
                        // This blocks the background thread for 100 ms per text prop, so three
                        // text props add about 300 ms before the sticker layers are built. Each
                        // prop's bitmap is assigned later on the UI thread, two posts after this
                        // one is queued.
                        Thread.sleep(100L);
                    } catch (Exception exception) {
                    }
                }
            } else {
                // Decoded bitmaps are kept on the prop, so applying the template again does not
                // decode them again.
                if (prop.bitmap == null) {
                    prop.bitmap = LayerGroup.decodeBitmap(prop.resource.getPath());
                }
            }
        }

    }

    private void applyTextInfo(CustomTextInfo info, StickerProp prop) {
        overlayView.setColor(info.getColor());
        overlayView.setBackgroundVisible(info.isBackgroundVisible());
        overlayView.setText(info.getText());
        overlayView.post(() -> captureTextBitmap(prop));
    }

    private void captureTextBitmap(StickerProp prop) {
        prop.bitmap = overlayView.createBitmap();
    }

    /**
     * Reapplies the current template info and snapshot, then saves every group's cutout and resets
     * its mask. The undo history is seeded last, so its first snapshot already holds the reset
     * masks.
     */
    final void clearTemplate() {
        if (currentMission != null) {
            cutoutResult.setTemplate(currentMission.info);
            restoreLayer(currentMission.snapshot);
        }
        for (ILayer layer : canvasView.getLayersList()) {
            if (layer instanceof LayerGroup) {
                LayerGroup group = (LayerGroup) layer;
                group.saveCutout();
                MaskLayer mask = group.getMaskLayer();
                if (mask != null) {
                    mask.resetMask();
                    mask.updateMask();
                }
            }
        }
        cutoutResult.initSnapshots(canvasView.getLayersList(), layerManager);
    }

    /**
     * Only non-null snapshot fields replace the element's values. The element is set back on the
     * canvas only if at least one changed.
     */
    private void applyBackgroundElement(StickerItem item) {
        BackgroundLayerElement backgroundLayerElement = canvasView.getBackgroundLayerElement();
        boolean canceled = true;
        if (item.snapshot.styleInfo != null) {
            backgroundLayerElement.styleInfo = item.snapshot.styleInfo;
            canceled = false;
        }
        if (item.snapshot.textureInfo != null) {
            backgroundLayerElement.textureInfo = item.snapshot.textureInfo;
            canceled = false;
        }
        if (item.snapshot.transformInfo != null) {
            backgroundLayerElement.transformInfo = item.snapshot.transformInfo;
            canceled = false;
        }

        if (!canceled) {
            canvasView.setBackgroundLayerElement(backgroundLayerElement);
        }

    }

    /**
     * A null snapshot leaves the history state untouched. Off the cutout page, the state becomes
     * empty.
     */
    private void restoreLayer(EditSnapshot layer) {
        if (layer == null) {
            return;
        }

        if (isCutoutPage()) {
            canvasView.resetBackground();
            final BackgroundLayerElement bEle = canvasView.loadBackgroundElement(layer.getBackgroundKey());
            bEle.setBitmap(resourceCache.get(layer.getBackgroundKey()));

            CutoutTool tool = cutoutSource.currentTool();
            ILayer req = layerManager.findLayer(tool);
            LayerState state = null;
            if (req != null) {
                // The mask is updated before it is reset, and the state is captured afterwards.
                MaskLayer mask = (MaskLayer) req;
                mask.updateMask();
                mask.resetMask();
                state = LayerState.create(req, tool);
            }
            cutoutResult.currentState = HistoryState.create(bEle, state);
        } else {
            cutoutResult.currentState = HistoryState.empty();
        }
    }


    /**
     * An explicit cutoutItem always wins. Without one, backgroundData keeps its previous value
     * unless a source below replaces it.
     */
    private void bindMainSticker(int editorMode, CutoutItem cutoutItem) {
        if (cutoutItem != null) {
            backgroundData = cutoutItem;
            return;
        }

        LayerGroup group = canvasView.getMainCutoutSticker();
        if (group == null) {
            // With no main sticker, only editor mode 1 falls back to the background element's
            // cutoutItem.
            if (editorMode == 1) {
                backgroundData = canvasView.getBackgroundLayerElement().cutoutItem;
            }
            return;
        }

        if (group.getElement().cutoutItem != null) {
            backgroundData = group.getElement().cutoutItem;
            if (!TextUtils.isEmpty(group.getElement().cutoutPath)) {
                if (backgroundData.originalPath == null) {
                    backgroundData.originalPath = group.getElement().cutoutPath;
                }
                backgroundData.cutoutPath = group.getElement().cutoutPath;
            } else {
                // There is no cutout path yet, so saveCutout runs first to produce one.
                // originalPath is filled only once, while cutoutPath is always overwritten.
                group.saveCutout();
                if (backgroundData.originalPath == null) {
                    backgroundData.originalPath = group.getElement().cutoutPath;
                }
                backgroundData.cutoutPath = group.getElement().cutoutPath;
            }
        }
    }

    private void applyStickerLayers(StickerItem item, CutoutItem data) {
        // Both the layout and the manager lists are cleared, so template stickers replace earlier
        // ones instead of adding to them.
        canvasView.getStickerLayout().clearStickers();

        layerManager.getStickers().clear();
        List<StickerProp> rulers = item.props;
        if (item.snapshot.maskProps != null) {
            // Only the first mask prop is used.
            StickerProp prop = item.snapshot.maskProps.get(0);
            layerManager.addBackgroundMask(prop, resourceCache, canvasView, item);
        } else {
            canvasView.getStickerView().setBackgroundLayerMask(null);
        }

        // A template without props only updates the background element. The main sticker is not
        // rebound.
        if (rulers == null) {
            applyBackgroundElement(item);
            return;
        }

        for (StickerProp ruler : rulers) {
            layerManager.addSticker(ruler, resourceCache, canvasView, item);
        }

        LayerGroup mainSticker = canvasView.getMainCutoutSticker();
        if (mainSticker != null && backgroundData != null) {
            Bitmap bitmap = backgroundData.loadCutoutBitmap();
            if (bitmap != null) {
                layerManager.setLayerBitmap(mainSticker, bitmap);
                if (item.type == 1) {
                    if (data != null) {
                        mainSticker.getElement().layerMode = 1;
                        bindCutoutToLayer(data, mainSticker);
                    } else if (backgroundData != null) {
                        mainSticker.getElement().layerMode = 1;
                        bindCutoutToLayer(backgroundData, mainSticker);
                    }
                }

                mainSticker.getElement().cutoutItem = backgroundData;
                mainSticker.getElement().cutoutPath = backgroundData.cutoutPath;
            } else {
                // If the cutout bitmap cannot be loaded, a main sticker in layer mode 1 is removed
                // instead of being left without content.
                if (mainSticker.getElement().layerMode == 1) {
                    canvasView.removeLayer((ILayer) mainSticker);
                }
            }
        }
        applyBackgroundElement(item);
    }

    private void applyPendingState() {
        // Each non-zero state opens its panel once and then drops back to 0. State 0 only
        // schedules the guide check.
        switch (applyState) {
            case 0:
                scheduleDelayedCheck();
                break;
            case 3:
                pageState = cutoutSource.getPreviewPanel();
                applyPanel(pageState);
                applyState = 0;
                ILayer selected = canvasView.getHandingLayer();
                if (selected != null) {
                    layerManager.setLayerBitmap(selected, selected.getElement().getBitmap());
                }
                break;
            case 4:
                cacheHelper = cutoutSource.getSimplifyPanel();
                applyPanel(cacheHelper);
                applyState = 0;
                ILayer selected1 = canvasView.getHandingLayer();
                if (selected1 != null) {
                    layerManager.setLayerBitmap(selected1, selected1.getElement().getBitmap());
                }
                break;
            case 5:
                effectPanel = cutoutSource.getEffectPanel();
                applyPanel(effectPanel);
                applyState = 0;
                break;
            case 2:
                applyPanel(cutoutSource.getEditorPanel());
                applyState = 0;
                break;
            case 1:
                applyPanel(cutoutSource.getStickerPanel());
                applyState = 0;
                break;
        }

        if (currentMenu == null) {
            bottomPanelPresenter.bindTool(getCutoutTool());
            canvasController.hideGuide();
            canvasController.bindTool(getCutoutTool());
        }

        // With blur applied, the canvas is locked unless the template is free, the user is VIP, or
        // the resource is unlocked.
        if (blurApplied) {
            if (currentMission != null) {
                StickerInfo info = currentMission.info;
                setCanvasLocked(!(info.isFree() || UserRightsManager.isVip()
                        || ResourceLockHelper.isResourceUnlocked(info.getResourceId())));
            }
        }
    }


    private void setStatusCode(int state) {
        // Only edit modes 6 and 7 react. States 0 and 1 show the hint, 2 hides it, and other
        // values leave it unchanged.
        if (editMode == 6 || editMode == 7) {
            if (pageState != null) {
                pageState.setStatus(state);
            }
            if (cacheHelper != null) {
                cacheHelper.setStatus(state);
            }
            switch (state) {
                case 0:
                case 1:
                    hintView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    hintView.setVisibility(View.GONE);
                    break;
            }
        }
    }


    @Override
    public void onPositionChanged(int newPosition) {
        super.onPositionChanged(newPosition);
        // Nothing is reported until both the activity and the output file exist.
        if (activity == null || outputFile == null) {
            return;
        }
        MomentUploadActivity.onUploadResult(activity, newPosition, currentPath, outputFile.getPath());
    }

    /**
     * Ext type code 4 takes priority and gives 2. Business source 0 gives 1. Anything else,
     * including null objects, gives 0.
     */
    private int getEditState() {
        boolean byExt = mission != null && mission.getExtTypeCode() == 4 ? true : false;
        if (byExt) {
            return 2;
        }

        boolean bySource = businessManager != null && businessManager.source == 0 ? true : false;

        if (bySource) {
            return 1;
        }

        return 0;
    }

    private boolean isOutputEmpty() {
        return getEditState() == 1 || getEditState() == 2;
    }

    /**
     * This is always false while disabled. Otherwise it is true at the first group layer whose
     * element type is 1.
     */
    public boolean hasCutoutSticker() {
        if (disabled) {
            return false;
        }

        for (ILayer layer : canvasView.getLayersList()) {
            if (layer instanceof LayerGroup) {
                BackgroundLayerElement bg = layer.getElement();
                if (bg != null && bg.type == 1) {
                    return true;
                }
            }
        }

        return false;
    }

    private void downloadTemplate(StickerInfo item, TemplateApplyListener listener) {
        LoadingOverlayView loadingOverlay = getLoadingView();
        if (loadingOverlay != null) {
            loadingOverlay.show(true);
        }
        // The helper is shared, so each download replaces the previous listener.
        sessionRequest.setListener(new TemplateDownloadHelper.DownloadListener() {
            @Override
            public void onDone() {
                if (loadingOverlay != null) {
                    loadingOverlay.dismiss();
                }
                StickerItem template = sessionRequest.getTemplate();
                // A template that requires an update is never applied. A null template does
                // nothing and does not notify the listener.
                if (template != null && template.requiresUpdate) {
                    TemplateOperationPanel.showUpgradeDialog(activity);
                    return;
                }

                if (template != null) {
                    // Request code 1 applies the template without marking it as downloaded.
                    applyTemplateWithListener(template, 1, listener);
                }
            }

            @Override
            public void onFailed() {
                if (loadingOverlay != null) {
                    loadingOverlay.dismiss();
                }
                // On failure, only a toast is shown and the listener is not called.
                ToastUtils2.show(activity, R.string.store_download_fail);
            }

            @Override
            public void onProgress(int current, int total) {
                // The total is shown minus one: current 2 of total 5 displays "2/4". When the
                // total is 1, no text is set.
                if (total != 1) {
                    if (loadingOverlay != null) {
                        loadingOverlay.setProgressText(current + "/" + (total - 1));
                    }
                }
            }
        });
        sessionRequest.download(pageView.getContext(), item);

    }

    private void scheduleDelayedCheck() {
        // The handler is created lazily on the main looper. Callbacks are never removed, so each
        // call queues one more check.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(() -> checkCutoutPage(), 500L);
    }

    private void checkCutoutPage() {
        // The conditions are read again when the check runs, because the menu or source may change
        // during the 500 ms delay.
        if (currentMenu == null && isCutoutPage() && canvasController != null && sourceInfo != null
                && ("cutout".equals(sourceInfo.source) || "gallery_page".equals(sourceInfo.source))) {
            canvasController.showGuide();
        }
    }

    public void releaseEditor() {
        cutoutSource.getEditorPanel().release();
    }

    /**
     * Returns a layout resource id.
     */
    @Override
    public int getLayerCount() {
        return R.layout.cut_edit_v2_board_ui;
    }
}
