package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.belsaren.quanodor.free.resource.database.ResourceLockHelper;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.belsaren.quanodor.free.utils.CVNativeUtil;
import com.fennomex.camera.account.AccountHelper;
import com.fennomex.camera.lite.business.SquareBundle;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.fennomex.camera.lite.statistics.EventReporter;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.WatermarkLayer;

import defPackage.BlurMaskView;
import defPackage.BottomBar;
import defPackage.CacheHelper;
import defPackage.CutoutCanvasView;
import defPackage.CutoutImage;
import defPackage.EnhanceDialogFragment;
import defPackage.EnhanceView;
import defPackage.ImagePicker;
import defPackage.ToolbarView;
import defPackage.WatermarkItem;
import defPackage.WatermarkManager;
import defPackage.WatermarkProvider;
import java.util.List;

import kotlin.Unit;
import quanodor.BackgroundLayerElement;
import quanodor.BasePage;
import quanodor.BlendListener;
import quanodor.BlendParams;
import quanodor.BlurHelper;
import quanodor.BlurToolCallback;
import quanodor.BottomPanel;
import quanodor.CanvasController;
import quanodor.CutoutSource;
import quanodor.EdgeToolCallback;
import quanodor.EditPageView;
import quanodor.EditPanel;
import quanodor.EditProject;
import quanodor.EditRequest;
import quanodor.EffectApplier;
import quanodor.EffectResource;
import quanodor.EffectsPanel;
import quanodor.EffectsToolCallback;
import quanodor.EnhanceParams;
import quanodor.EnhanceToolCallback;
import quanodor.EraseToolCallback;
import quanodor.HistoryRecord;
import quanodor.LayerManager;
import quanodor.MaskLayerListener;
import quanodor.MaskTool;
import quanodor.MaskToolCallback;
import quanodor.RecommendItem;
import quanodor.ResultToolCallback;
import quanodor.RewardUnlock;
import quanodor.SessionRequest;
import quanodor.SubPageToolCallback;
import quanodor.WatermarkToolCallback;

// Cutout editor page: registers the callbacks of each tool panel and holds the state they share.
public class CutoutEditPage extends BasePage<EditPageView> {
    RecommendItem currentMission;

    final int defaultIndex;
    final int pageIndex;
    private BottomBar bottomBar2;
    private BottomPanel bottomPanelPresenter;
    private LayerGroup selectedLayer;

    private BlendListener blendOptions;
    private MaskTool backgroundTool;

    private boolean isMaskMode;
    boolean ready;
    boolean active;
    boolean disabled;

    private int pendingAction;

    private SessionRequest sessionRequest;
    boolean rewarded;
    boolean isRewardUnlocked;
    RewardMode rewardMode;
    private Mission mission;
    String adRequestId;
    String adPlacementId;

    EffectApplier applyManager;
    EditProject cutoutResult;
    CutoutSource cutoutSource;
    LayerManager layerManager;
    CacheHelper cacheHelper;
    private BlurBean blurBean;
    private boolean exporting;
    private boolean cancelled;
    private BlurMaskView.OnMoveListener adCallback;
    private ImageView backgroundImage;
    private Handler mainHandler;
    private TextView hintView;
    private View emptyView2;
    private SquareBundle businessManager;
    private final int sourceType;
    private String currentPath;
    private MaskToolCallback gestureHelper;
    CutoutCanvasView canvasView;
    private ToolbarView toolbarView;
    EnhanceView enhanceView;
    CanvasController canvasController;
    Activity activity;

    public enum RewardMode {
        REWARD_BLEND,
        REWARD_NORMAL
    }

    public interface TemplateApplyListener {
        void onTemplateApply(boolean success);
    }

    /**
     * Registers one callback per request id on cutoutSource. The blend listener serves two ids.
     */
    private void registerListeners() {
        cutoutSource.registerCallback(22006, blendOptions);

        cutoutSource.registerCallback(22005, blendOptions);

        // The move listener is installed only once, even if registration runs again.
        if (adCallback == null) {
            adCallback = this::scheduleLayoutUpdate;
            canvasView.setOnMoveListener(adCallback);
        }

        BlurToolCallback eraseToolAdn = new BlurToolCallback() {
            @Override
            public void close() {

                BlurHelper.cancel(canvasView, layerManager, createEditRequest());

                setMenuVisible(true);

                canvasView.setEditMode(0);

                resetEditor();

            }

            @Override
            public EditRequest getRequest() {
                return createEditRequest();
            }

            @Override
            public void onProgressChanged(int progress) {
                blurBean.progress = progress;
                // Negative progress is clamped to 0.
                if (blurBean.progress < 0) {
                    blurBean.progress = 0;
                }

                // For types 101, 102 and 0 the progress is stored but not applied live.
                if (blurBean.type == 101 || blurBean.type == 102
                        || blurBean.type == 0) {
                    return;
                }

                BlurHelper.apply(canvasView, createEditRequest(), blurBean);
            }

            @Override
            public void onTypeChanged(int newType) {

                // Selecting the current type again does not queue another apply.
                if (blurBean.type == newType) {
                    return;
                }

                blurBean.type = newType;
                if (blurBean.type == 101 || blurBean.type == 102) {
                   canvasView.setBlurType(blurBean.type);
                }

                canvasView.queueEvent(() -> applyBlurForType());
            }

            @Override
            public void refresh() {
                if (blurBean.type == 101 || blurBean.type == 102) {
                    canvasView.setBlurType(blurBean.type);
                }

                canvasView.queueEvent(() -> applyBlur());
            }

            @Override
            public void onLevelChanged(int progress) {
                // Level changes are ignored, and not stored, unless the type is 2.
                if (blurBean.type == 2) {
                    blurBean.level = progress;
                    BlurHelper.apply(canvasView, createEditRequest(), blurBean);
                }
            }

            @Override
            public void save() {
                // maskChanged is set before getSnapshot() is evaluated on the next line.
                boolean hasMask = false;
                if (blurBean.type == 101 || blurBean.type == 102) {
                    editState.maskChanged = true;
                    hasMask = true;
                }

                BlurHelper.save(cutoutResult, canvasView, layerManager, createEditRequest(), editState.getSnapshot(), hasMask);

                resetEditor();

                canvasView.setEditMode(0);

                setMenuVisible(true);

            }

            @Override
            public BlurBean getBlurBean() {
                return blurBean;
            }

            @Override
            public void onStart() {

                layerManager.setRequest(createEditRequest());
                BlurBean source;
                // The starting blur comes from nowhere for 21100, from the background for 21101,
                // and otherwise from the layer being handled, or none if there is no such layer.
                switch (createEditRequest().id) {
                    case 21100: {
                        source = null;
                        break;
                    }
                    case 21101: {
                        source = canvasView.getBackgroundLayerElement().blurBean;
                        break;
                    }
                    default: {
                        ILayer layer = canvasView.getHandingLayer();
                        source = layer != null ? layer.getElement().blurBean : null;
                        break;
                    }
                }
                blurBean.copyFrom(source);
                // The mask overlay for types 101 and 102 is drawn 500 ms after start.
                if (blurBean.type == 101 || blurBean.type == 102) {
                    canvasView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showMask();
                        }
                    }, 500L);
                }
            }

            private void showMask() {
                canvasView.showBlurMask(blurBean.type, false);
                BlurMaskView maskView = canvasView.getBlurMaskView();
                Rect rect = maskView.getWorkRect();

                // ratio maps bitmap pixels to mask-view pixels. For example, a 2000 px wide
                // background in a 500 px wide work rect gives 4, so centerX 800 becomes 200 +
                // rect.left.
                float ratio  = canvasView.getBackgroundBitmap().getWidth() * 1.0f / rect.width();
                int startX = (int) (blurBean.centerX / ratio + rect.left);
                int startY = (int) (blurBean.centerY / ratio + rect.top);

                int bgW = 0;
                int bgH = 0;
                // Type 101 passes only a width (radius / ratio) and type 102 only a height (2 *
                // radius / ratio). For example, radius 300 at ratio 4 gives 75 and 150. The other
                // dimension stays 0.
                if (blurBean.type == 101) {
                    bgW = (int) (blurBean.radius / ratio);
                } else if (blurBean.type == 102) {
                    bgH = (int) (blurBean.radius * 2 / ratio);
                }

                maskView.setMaskArea(startX, startY, bgW, bgH, blurBean.angle);

            }

            private void applyBlur() {
                BlurHelper.apply(canvasView, createEditRequest(), blurBean);
            }

            private void applyBlurForType() {
                BlurHelper.apply(canvasView, createEditRequest(), blurBean);
            }
        };
        cutoutSource.registerCallback(22007, eraseToolAdn);



       EraseToolCallback eraseToolAdn2 = new EraseToolCallback() {
           @Override
           public void undo() {
               canvasView.undoErase();
           }

           @Override
           public void redo() {
               canvasView.redoErase();
           }

           @Override
           public void onPenSizeChanged(int size) {
               canvasView.setPenSize(size);
           }

           @Override
           public void onBrushModeChanged(int rate) {
               canvasView.setBrushMode(rate);
           }

           // hasEraseChanges() is read before finishErase() is called, and the callback uses that
           // captured value. The history record and the return to eraser mode happen only when
           // there were erase changes.
           @Override
           public void save() {
               final boolean isErase = canvasView.hasEraseChanges();
               canvasView.finishErase(false, () -> {

                   ILayer handingLayer = canvasView.getHandingLayer();
                   canvasView.selectLayer(handingLayer);

                   if (isErase) {
                       if (handingLayer instanceof LayerGroup) {
                           ((LayerGroup) handingLayer).refreshBitmap();
                       }

                       EditRequest event = createEditRequest();
                       HistoryRecord detector = HistoryRecord.create(cutoutSource.getProject(),
                               handingLayer, event, 0);
                       cutoutSource.getProject().addRecord(detector);

                       enterEraserMode();
                   }
               });

               // These lines run straight after finishErase() is called and do not wait for its
               // callback.
               cancelled = false;

               resetEditor();
           }

           @Override
           public void close() {
               canvasView.finishErase(false, () -> {
                   canvasView.revertErase();

                   ILayer handingLayer = canvasView.getHandingLayer();
                   canvasView.selectLayer(handingLayer);
               });

               cancelled = false;

               resetEditor();
           }
       };

       cutoutSource.registerCallback(22008, eraseToolAdn2);



        EnhanceToolCallback enhenceToolAdn = new EnhanceToolCallback() {

            private EnhanceParams savedParams;
            private EnhanceParams currentParams;

            @Override
            public void onStart() {
                layerManager.setRequest(createEditRequest());
                applyManager.attach(canvasView, layerManager);

                // currentParams carries over between starts until save() or close() clears it.
                if (currentParams == null) {
                    currentParams = new EnhanceParams();
                }

                applyManager.previewEnhance(currentParams,
                        createEditRequest());
            }

            @Override
            public EnhanceParams getParams() {
                ILayer handingLayer = canvasView.getHandingLayer();
                if (handingLayer != null) {
                    return handingLayer.getElement().enhanceParams;
                } else {
                    return null;
                }
            }

            @Override
            public void setParams(EnhanceParams param) {
                savedParams = param;
                currentParams = param;
            }

            @Override
            public void onItemSelected(EditRequest event) {
                // 22014 to 22016 go back to the params last given to setParams(), or to defaults
                // if there are none. 22017 always resets to defaults. Other ids keep the current
                // params. Every id re-runs the preview.
                switch (event.id) {
                    case 22014:
                    case 22015:
                    case 22016:
                        if (savedParams != null) {
                            currentParams = savedParams;
                        } else {
                            currentParams = new EnhanceParams();
                        }
                        break;
                    case 22017:
                        currentParams = new EnhanceParams();
                        break;
                    default:
                        break;
                }

                applyManager.previewEnhance(currentParams, createEditRequest());
            }

            @Override
            public void refreshPreview() {
                applyManager.previewEnhance(currentParams, createEditRequest());
            }

            private RewardUnlock.OnSaveOrSelectListener unlockListener = new RewardUnlock.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {
                    ResourceLockHelper.unlock(String.valueOf(22010));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyManager.saveEnhance(cutoutResult, createEditRequest());
                            enterEraserMode();
                            resetEditor();
                            canvasView.setEditMode(0);
                            clearParams();

                            CVNativeUtil.release();
                        }
                    }, 200L);
                }
            };
            // When locked, the unlock listener runs the same save sequence 200 ms after unlocking.
            // Keep both branches in step.
            @Override
            public void save() {
                if (RewardUnlock.INSTANCE.isLocked(String.valueOf(22010))) {
                    adPlacementId = String.valueOf(22010);
                    adRequestId = "func_enhance";
                    showUnlockDialog(unlockListener);
                } else {
                    applyManager.saveEnhance(cutoutResult, createEditRequest());
                    enterEraserMode();
                    resetEditor();
                    canvasView.setEditMode(0);
                    clearParams();

                    CVNativeUtil.release();
                }
            }

            @Override
            public void close() {
                // Enhance cancels with true and edge with false.
                applyManager.cancel(createEditRequest(), true);
                resetEditor();
                canvasView.setEditMode(0);
                clearParams();

                // Native resources are released only after the preview is cancelled and the params
                // are cleared.
                CVNativeUtil.release();
            }

            private void clearParams() {
                currentParams = null;
                savedParams = null;
            }
        };

        cutoutSource.registerCallback(22010, enhenceToolAdn);


        EdgeToolCallback edgeToolAdn = new EdgeToolCallback() {
            private BlendParams params;
            private RewardUnlock.OnSaveOrSelectListener unlockListener = new RewardUnlock.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {
                    ResourceLockHelper.unlock(String.valueOf(22013));
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            applyManager.saveEdge(cutoutResult, createEditRequest(), params);

                            enterEraserMode();
                            resetEditor();
                            canvasView.setEditMode(0);
                            clearParams();
                        }
                    }, 200L);
                }
            };

            @Override
            public void onStart() {
                layerManager.setRequest(createEditRequest());
                applyManager.attach(canvasView, layerManager);
                // getParams() never returns null, so defaults come in here only when the layer's
                // element has no blend params. A copy is edited so previews do not change the
                // layer's own params until saved.
                params = getParams();

                if (params != null) {
                    params = params.copy();
                } else {
                    params = new BlendParams();
                }
            }

            @Override
            public BlendParams getParams() {
                ILayer handingLayer = canvasView.getHandingLayer();
                if (handingLayer != null) {
                    return handingLayer.getElement().blendParams;
                } else {
                    return new BlendParams();
                }
            }

            private void clearParams() {
                params = null;
            }

            @Override
            public void setParams(BlendParams param) {
                params = param;
                applyManager.previewEdge(param, createEditRequest());
            }

            @Override
            public void save() {
                if (RewardUnlock.INSTANCE.isLocked(String.valueOf(22013))) {
                    adPlacementId = String.valueOf(22013);
                    adRequestId = "func_enhance";
                    showUnlockDialog(unlockListener);
                } else {
                    applyManager.saveEdge(cutoutResult, createEditRequest(), params);

                    enterEraserMode();
                    resetEditor();
                    canvasView.setEditMode(0);
                    clearParams();
                }
            }


            @Override
            public void close() {
                applyManager.cancel(createEditRequest(), false);
                resetEditor();
                canvasView.setEditMode(0);
                clearParams();
            }
        };
        cutoutSource.registerCallback(22013, edgeToolAdn);


        cutoutSource.registerCallback(22018, new EffectsToolCallback() {

            private BlendParams currentParams;
            private BlendParams originalParams;
            private String currentId = null;
            private String originalId = null;
            private Matrix originalMatrix;
            private LayerGroup originalSticker;
            private EditPanel pendingPanel;
            private String pendingResourceId;

            // Copies of the sticker's matrix, id and params are kept so close() can restore them
            // after previews change the live element.
            @Override
            public void onStart() {
                canvasView.setEditMode(4);
                canvasView.enterEffectsMode();
                originalSticker = canvasView.getCurrentEffectsSticker();
                if (originalSticker != null) {
                    originalMatrix = new Matrix(originalSticker.getMatrix());
                    BackgroundLayerElement element = originalSticker.getElement();
                    element.selected = false;
                    originalId = element.resourceId;
                    currentId = element.resourceId;
                    if (element.blendParams != null) {
                        originalParams = element.blendParams.copy();
                        currentParams = element.blendParams.copy();
                    }
                }


            }

            @Override
            public void close() {

                // Cancelling rebuilds the original effect from its cached resource with forceDraw
                // and the saved matrix. Without forceDraw an unchanged id would skip the redraw.
                // When there was no effect at start, any added effect is removed instead.
                if (originalSticker != null) {
                    EffectResource currentRes = (EffectResource) resourceCache.get(originalId);
                    if (originalParams != null) {
                        applyEffect(currentRes, originalParams, true, originalMatrix);
                    }
                } else {
                    clearEffect();
                }

                canvasView.setEditMode(0);

                if (canvasView.hasHandingLayer()) {
                    EditPanel blendPanel = layerManager.findPanel(canvasView.getHandingLayer());
                    if (blendPanel != null) {
                        canvasController.selectItem(blendPanel.getRequest());

                    }
                }

                resetEditor();
                clearState();
                enterEraserMode();
            }

            @Override
            public void save() {
                resetEditor();
                canvasView.setEditMode(0);

                if (canvasView.hasHandingLayer()) {
                    EditPanel blendPanel = layerManager.findPanel(canvasView.getHandingLayer());
                    if (blendPanel != null) {
                        canvasController.selectItem(blendPanel.getRequest());

                    }
                }
                LayerGroup layer = canvasView.getCurrentEffectsSticker();
                if (layer != null) {
                    layer.setApplied(true);
                }

                refreshToolState();
                bottomPanelPresenter.selectItem(createEditRequest());

                // Three kinds of history record: 1 when there was no effect at start (one was
                // added), 2 when none remains (it was removed), 0 when it was replaced or changed.
                if (hasChanged()) {
                    if (originalId == null) {
                        LayerGroup addedLayer = canvasView.getCurrentEffectsSticker();
                        HistoryRecord effectDetector = HistoryRecord.create(cutoutSource.getProject(), addedLayer, cutoutSource.getCurrentRequest(), 1);
                        cutoutSource.getProject().addRecord(effectDetector);
                    } else if (currentId == null) {
                        HistoryRecord effectDetector = HistoryRecord.create(cutoutResult, originalSticker, cutoutSource.getCurrentRequest(), 2);
                        cutoutSource.getProject().addRecord(effectDetector);
                    } else {
                        HistoryRecord effectDetector = HistoryRecord.create(cutoutResult, layer, cutoutSource.getCurrentRequest(), 0);
                        cutoutSource.getProject().addRecord(effectDetector);
                    }

                    enterEraserMode();

                }

                clearState();

            }

            // Changed means the resource id differs, or the params differ. When there were no
            // original params, any current params count as a change.
            private boolean hasChanged() {

                if (!TextUtils.equals(originalId, currentId)) {
                    return true;
                }

                if (originalParams != null) {
                    return !originalParams.equals(currentParams);
                }

                return currentParams != null;


            }

            @Override
            public void clearEffect() {
                canvasView.removeEffectsSticker();
                currentId = null;
            }

            @Override
            public BlendParams getOriginalParams() {
                // A copy is returned so callers cannot change the snapshot that close() and
                // hasChanged() compare against.
                return originalParams == null ? null : originalParams.copy();
            }

            @Override
            public void setParams(BlendParams filterData) {
                currentParams = filterData;
                LayerGroup layer = canvasView.getCurrentEffectsSticker();
                if (layer != null) {
                    layer.getElement().blendParams = filterData;
                }

                // The refresh is posted to run later. The blend params are applied right away on
                // the next line.
                canvasView.post(new Runnable() {
                    @Override
                    public void run() {
                        canvasView.refreshEffects();
                    }
                });

                canvasView.applyBlendParams(filterData, createEditRequest());
            }

            @Override
            public String getCurrentResourceId() {
                LayerGroup layer = canvasView.getCurrentEffectsSticker();
                if (layer != null) {
                    return layer.getElement().resourceId;
                }
                return null;
            }

            // The panel and resource id are kept so the unlock listener can finish the selection
            // once the dialog reports success.
            @Override
            public void onLockedResourceSelected(String path, EditPanel blendAd) {
                this.pendingPanel = blendAd;
                this.pendingResourceId = path;

                showUnlockDialog(unlockListener);
            }

            RewardUnlock.OnSaveOrSelectListener unlockListener = new RewardUnlock.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {

                    // The resource is unlocked only when an id is pending and the account lacks
                    // the right. The panel then re-applies its selection after 200 ms.
                    if (pendingResourceId != null && !AccountHelper.hasRight()) {
                        ResourceLockHelper.unlock(String.valueOf(pendingResourceId));
                    }


                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingPanel instanceof EffectsPanel) {
                                ((EffectsPanel) pendingPanel).applySelected();
                            }
                        }
                    }, 200L);
                }
            };

            @Override
            public void onResourceSelected(EffectResource resource) {
                cacheResource(resource);
                // A first selection with no params gets SCREEN blending. Later selections keep
                // whatever params are current.
                if (currentParams == null) {
                    currentParams = new BlendParams();
                    currentParams.mode = PorterDuff.Mode.SCREEN.ordinal();
                }
                applyEffect(resource, currentParams, false, null);
            }

            // Without forceDraw, picking the resource already shown does nothing. If the bitmap
            // fails to load, nothing changes and currentId keeps its old value.
            private void applyEffect(EffectResource resource, BlendParams filterData, boolean forceDraw, Matrix oldMatrix) {
                if (!forceDraw && TextUtils.equals(currentId, resource.getId())) {
                    return;
                }
                Bitmap bgBitmap = LayerGroup.loadBitmap(resource.getPath());
                if (bgBitmap == null) {
                    return;
                }

                cacheResource(resource);
                currentId = resource.getId();
                BackgroundLayerElement element = new BackgroundLayerElement();
                element.type = 6;
                element.path = resource.getPath();
                element.resourceId = resource.getId();

                LayerGroup layer = new LayerGroup(element, bgBitmap);
                layer.refreshBitmap();
                layer.setLayerType(3);
                layer.getElement().blendParams = filterData;
                canvasView.addEffectsSticker(layer);

                // The saved matrix goes onto the sticker the canvas reports as current after the
                // add, which keeps the old position when restoring.
                if (oldMatrix != null) {
                    LayerGroup oldLayer = canvasView.getCurrentEffectsSticker();
                    oldLayer.setMatrix(oldMatrix);
                    canvasView.selectLayer(oldLayer);
                }

                layerManager.addLayer(layer);
            }

            private void clearState() {
                currentParams = null;
                currentId = null;
                originalId = null;
                originalParams = null;
            }


        });

        gestureHelper = new MaskToolCallback() {
            private EditRequest request;
            private MaskLayerListener listener;

            @Override
            public void setMaskLayerListener(MaskLayerListener listener) {
                this.listener = listener;
            }

            @Override
            public void clearMask() {
                if (listener != null) {
                    listener.onMaskLayerChange(false);
                }
            }

            @Override
            public String getMaskId() {
                return backgroundTool.getMaskId();
            }

            @Override
            public int getMaskType() {
                return backgroundTool.getMaskType();
            }

            // The request is captured at start so close() can reselect the same item in both the
            // bottom panel and the canvas.
            @Override
            public void onStart() {
                backgroundTool.attach(canvasView, cutoutSource, layerManager);
                isMaskMode = true;
                request = createEditRequest();
                backgroundTool.start(request);
            }

            // The tool is cancelled before the selection is cleared and the captured request is
            // reselected.
            @Override
            public void close() {
                resetEditor();
                canvasView.setEditMode(0);
                enterEraserMode();

                backgroundTool.cancel();
                canvasController.clearSelection();

                bottomPanelPresenter.selectItem(request);
                canvasController.selectItem(request);
                isMaskMode = false;
            }

            @Override
            public void save() {
                resetEditor();
                canvasView.setEditMode(0);
                // The mask is saved into the result before the canvas selection is cleared.
                backgroundTool.save(cutoutResult);
                canvasController.clearSelection();
                enterEraserMode();
                isMaskMode = false;
            }

            @Override
            public void applyMask(EffectResource res, String path) {
                backgroundTool.applyMask(res, path);
                if (listener != null) {
                    listener.onMaskLayerChange(true);
                }
            }

            @Override
            public void setProgress(int vis) {
                backgroundTool.setProgress(vis);
            }

            @Override
            public void pickImage() {
                // The chosen image arrives as an activity result with request code 1009.
                ImagePicker.open(activity, 1009);
            }
        };

        cutoutSource.registerCallback(22024, gestureHelper);


        EditLayerCallback callback = new EditLayerCallback(this);
        cutoutSource.registerCallback(22019, callback);


        SubPageCallback subPageCallback = new SubPageCallback(this);
        cutoutSource.registerCallback(22032, subPageCallback);


        SubPageToolCallback callback2 = new SubPageToolCallback() {
            @Override
            public void onSubPageShow() {
                // The layer manager goes back to the root request before layers are synced from
                // the canvas and refreshed.
                setMenuVisible(true);
                updatePageState(7);

                layerManager.setRequest(cutoutSource.getRootRequest());
                cutoutResult.syncLayers(canvasView.getLayersList(), layerManager);

                refreshLayers();

                EventReporter.logPage("cutout_sub_page",
                        statInfo != null ? statInfo.fromSource : null,
                        statInfo != null ? statInfo.fromType : null,
                        "cutout",
                        null, null,
                        statInfo != null ? statInfo.resourceName : null,
                        statInfo != null ? statInfo.resourceId : null,
                        0L,
                        0L);
            }

            @Override
            public LayerManager getLayerManager() {
                return layerManager;
            }

            @Override
            public void openBackground() {
                // Each panel change runs as a queued canvas event, with prepareSave() first.
                canvasView.queueEvent(() -> {
                    prepareSave();
                    hintView.setVisibility(View.INVISIBLE);
                    showPanel(cutoutSource.getBackgroundPanel());
                });
            }

            @Override
            public void onRemoveBackground() {
                canvasView.queueEvent(() -> {
                    prepareSave();
                    removeBackground();
                });
            }

            @Override
            public void openBlend() {
                canvasView.queueEvent(() -> {
                    prepareSave();
                    hintView.setVisibility(View.INVISIBLE);
                    EditPanel blendAd = cutoutSource.getBlendPanel();
                    blendAd.setBlendListener(blendOptions);
                    showPanel(blendAd);

                    canvasView.setEditMode(2);
                });
            }

            @Override
            public void openLayerBlend(ILayer layer) {
                // Nothing opens when both the layer and the background element have state 1. Only
                // LayerGroup layers become selectedLayer and open the blend panel.
                if (1 == layer.getElement().state && 1 == canvasView.getBackgroundLayerElement().state) {
                    return;
                }
                // The hint is hidden at once here, while openBlend() hides it inside the queued
                // event.
                hintView.setVisibility(View.INVISIBLE);
                canvasView.queueEvent(() -> {
                    prepareSave();
                    if (layer instanceof LayerGroup) {
                        selectedLayer = (LayerGroup) layer;
                        EditPanel blendAd = cutoutSource.getBlendPanel();
                        blendAd.setBlendListener(blendOptions);
                        showPanel(blendAd);
                        canvasView.setEditMode(2);
                    }
                });
            }

            // rewarded is set before export. Export mode is 0 for share and 1 for save.
            @Override
            public void share() {
                rewarded = true;

                boolean locked = isWatermarkLocked(canvasView);

                exportImage(locked, 0);

                reportExportAction("share");
            }

            @Override
            public void save() {
                rewarded = true;

                boolean locked = isWatermarkLocked(canvasView);

                exportImage(locked, 1);

                reportExportAction("save");

                // Only save disables the page after export. Share does not.
                disabled = true;
            }

            @Override
            public void enhance(boolean mask) {
                reportExportAction("enhance");

                // The enhance runs directly when it was reward-unlocked earlier in this page, the
                // account has the right, or no mask is requested. Otherwise a dialog offers a
                // reward ad first.
                if (isRewardUnlocked || AccountHelper.hasRight() || !mask) {
                    layerManager.enhance(mask, canvasView,
                            applyManager,
                            enhanceView,
                            cacheHelper);

                } else {
                    // unlock enhance effect
                    EnhanceDialogFragment enhanceDialog = new EnhanceDialogFragment();
                    enhanceDialog.setOnCancelListener(() -> {
                        if (cacheHelper != null) {
                            cacheHelper.setLoading(false);
                        }
                    });
                    enhanceDialog.setOnUnlockClickListener(view -> {
                        rewardMode = RewardMode.REWARD_BLEND;
                        // On success the id is unlocked and isRewardUnlocked is set, so later
                        // calls skip the dialog. On failure, as on cancel, only the loading state
                        // is cleared.
                        showRewardAd(() -> {
                            ResourceLockHelper.unlock(String.valueOf(22010));
                            isRewardUnlocked = true;

                            layerManager.enhance(true, canvasView,
                                    applyManager,
                                    enhanceView,
                                    cacheHelper);
                        }, () -> {
                            if (cacheHelper != null) {
                                cacheHelper.setLoading(false);
                            }
                        });
                    });

                    // The dialog is shown only from an AppCompatActivity. With any other activity
                    // nothing is shown.
                    if (activity instanceof AppCompatActivity) {
                        enhanceDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "CEditEnhanceDialogFragment");
                    }
                }
            }

            @Override
            public void flipLayer() {
                canvasView.flipHandingLayer();
            }

            @Override
            public void addLayer(ILayer addLayer) {
                if (addLayer != null) {
                    canvasView.addLayer(addLayer);
                }
            }

            @Override
            public void updateLayer(ILayer addLayer) {
                if (addLayer != null) {
                    canvasView.getStickerView().updateLayer(addLayer);
                }
            }

            @Override
            public BackgroundLayerElement getBackgroundElement() {
                // This returns null when the canvas has no background.
                BackgroundLayerElement result = null;
                if (canvasView.hasBackground()) {
                    result = canvasView.getBackgroundLayerElement();
                }
                return result;
            }

            @Override
            public List<ILayer> getLayers() {
                return layerManager.getLayers();
            }
        };
        cutoutSource.registerCallback(22033, callback2);

        ResultToolCallback sourcePageAdn = new ResultToolCallback() {
            @Override
            public void onResultShow() {
                EventReporter.logShow("rendering_result_show", null, null);
            }

            @Override
            public void onContentClick(CommunityContent content) {

                // ignore a click on the content already shown
                if (currentMission != null
                        && currentMission.content == content) {
                    return;
                }

                downloadCommunityContent(content);

                EventReporter.logClick("recommend_rendering_result_click", null, null);
            }

            @Override
            public void onResultClick(RecommendItem mission, CutoutImage cutout, boolean forceUsePaid) {
                updatePageState(0);

                // With forceUsePaid, the mission and cutout are not replaced, and the log below
                // uses the mission already held.
                if (!forceUsePaid) {
                    currentMission = mission;
                    setCurrentCutout(cutout);
                    applyCutout(cutout);
                }

                if (currentMission != null && currentMission.content != null) {
                    EventReporter.logAction("edit_rendering_result_click",
                            null, null, null, null, currentMission.content.getContentId(),
                            null, null);


                    CutoutEditPage.this.reportPageShow();
                }
            }
        };
        cutoutSource.registerCallback(22034, sourcePageAdn);


        WatermarkToolCallback watermarkToolAdn = new WatermarkToolCallback() {

            private RewardUnlock.OnSaveOrSelectListener unlockListener = new RewardUnlock.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {
                    report(false);
                    exitWatermark();
                }
            };

            @Override
            public void onStart() {
                WatermarkManager.INSTANCE.setOnUnlockRequest(() -> requestUnlock());
                ILayer handingLayer = canvasView.getStickerView().getWatermarkLayer();
                // A hidden watermark leaves no current selection in the manager.
                if (handingLayer != null) {
                    WatermarkItem online = ((WatermarkLayer) handingLayer).getWatermark();
                    if (!handingLayer.hidden) {
                        canvasView.getStickerLayout().setHandlingLayer(handingLayer);
                        WatermarkManager.INSTANCE.setCurrent(online);
                    } else {
                        WatermarkManager.INSTANCE.setCurrent(null);
                    }

                }
            }

            // This returns null where Kotlin expects Unit, to satisfy the function type.
            private Unit requestUnlock() {
                showUnlockDialog(null);
                return null;
            }


            @Override
            public void save() {
                WatermarkProvider provider = cutoutSource.getWatermarkProvider();
                // A locked watermark needs an unlock first. The listener then reports apply and
                // exits, as the unlocked path does.
                if (provider != null && provider.isLocked()) {
                    showUnlockDialog(unlockListener);
                } else {
                    report(false);
                    exitWatermark();
                }
            }

            @Override
            public void dismiss() {

                exitWatermark();
            }

            // A hidden watermark layer is reported as no layer, which also stops report() from
            // logging it.
            @Override
            public ILayer getWatermarkLayer() {
                ILayer watermarkLayer = canvasView.getStickerView().getWatermarkLayer();
                if (watermarkLayer != null && watermarkLayer.hidden) {
                    return null;
                }
                return watermarkLayer;
            }

            @Override
            public void selectWatermark(WatermarkItem waterTemplate) {
                // Only the "add" and "0" entries are reported at selection time.
                if ("add".equals(waterTemplate.getId()) || "0".equals(waterTemplate.getId())) {
                    reportEventWithExtra("cutout_edit_function", "watermark", "tab_watermark", waterTemplate.getId(), null);
                }
                WatermarkManager.INSTANCE.select(waterTemplate);
            }

            private void exitWatermark() {
                WatermarkManager.INSTANCE.setListener(null);
                canvasView.setEditMode(0);

                canvasView.getStickerView().refresh();
                resetEditor();
            }

            // The cancel event is reported before restore(), so it names the watermark that was
            // being previewed.
            @Override
            public void close() {
                report(true);
                WatermarkManager.INSTANCE.restore();
                exitWatermark();
            }

            private void report(boolean cancel) {
                ILayer watermarkLayer = getWatermarkLayer();
                if (watermarkLayer != null) {
                    reportEventWithExtra("cutout_edit_function", "watermark", "tab_watermark", watermarkLayer.getElement().resourceId, cancel ? "cancel" : "apply");
                }
            }
        };
        cutoutSource.registerCallback(22025, watermarkToolAdn);

    }

}
