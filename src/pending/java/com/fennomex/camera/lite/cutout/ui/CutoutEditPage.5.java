package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Task;

import com.airbnb.lottie.LottieAnimationView;
import com.base.camera.lite.business.BusinessConfig;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.cutout.ui.tab.CutoutTab;
import com.fennomex.camera.lite.reuse.ReuseRecord;
import com.fennomex.camera.lite.sticker.layer.AttachedLayer;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.ImageLayer;
import com.fennomex.camera.lite.utils.FileUtils2;
import com.fennomex.camera.lite.utils.GalleryUtils;
import com.fennomex.camera.lite.utils.ToastUtils2;
import defPackage.BottomBar;
import defPackage.CutEditCanvasView;
import defPackage.EditDataManager;
import defPackage.EditTextView;
import defPackage.LayerTransform;
import defPackage.LoadingLayout;
import defPackage.StickerAnimationLayout;
import defPackage.StickerOperationHandler;

import java.io.File;
import java.util.List;

import quanodor.BackgroundChange;
import quanodor.BackgroundState;
import quanodor.BasePageView;
import quanodor.BitmapSaver;
import quanodor.BlurUtils;
import quanodor.CanvasController;
import quanodor.CutoutController;
import quanodor.CutoutPageCallback;
import quanodor.DialogUtils;
import quanodor.EditLayer;
import quanodor.EditRecorder;
import quanodor.GroupChange;
import quanodor.ImageSaver;
import quanodor.InterstitialAdManager;
import quanodor.LayerElement;
import quanodor.LayerManager;
import quanodor.MenuItemView;
import quanodor.ResourceInfo;
import quanodor.StickerChange;
import quanodor.StickerLayerHelper;
import quanodor.StickerState;
import quanodor.TaskInfo;
import quanodor.TemplateChange;
import quanodor.TemplateReplaceChange;
import quanodor.TipsDialog;

public class CutoutEditPage extends BasePageView<CutoutPageCallback> {

    boolean active;
    CanvasController canvasController;
    private boolean ready;
    Activity activity;
    LoadingLayout loadingView;
    private ImageView backgroundImage;
    private ImageView maskImage;
    CutEditCanvasView canvasView;
    TaskInfo currentMission;

    private View blendView;
    private EditTextView cutoutTool;

    private String currentPath;

    private BottomBar bottomBar2;

    private File outputFile;

    private final StickerOperationHandler eventHelper;

    private final int pageIndex;
    final int sourceType;
    private TextView titleView;
    private TextView nextButton;
    private TextView hintView;
    private TextView canvasEditText;
    private TextView actionText;

    boolean blendEnabled;
    private ImageView previewImage;

    private StickerAnimationLayout loadingView2;
    private LottieAnimationView lottieView;

    private FrameLayout editContainer;
    private FrameLayout operationSubmenuLayout;

    private final boolean enableAutoSave;

    private BusinessConfig squareBundle;
    boolean isRewardUnlocked;
    private boolean dirty;

    private View emptyView;
    private View overlayView;

    private View bottomBar;
    private View emptyView2;
    private View cancelButton;
    private View normalView;

    EditRecorder undoRedoHistory;
    int applyState;
    LayerManager layerManager;
    CutoutController cutoutSource;

    private StickerLayerHelper stickerLayerManager;
    private MenuItemView itemView;
    private String currentBlendKey;

    private int editTabId;
    private View.OnClickListener clickListener;
    private boolean exporting;

    boolean isBusy;

    private TipsDialog uploadDialog;
    private InterstitialAdManager.AdCloseListener adCloseListener;

    /**
     * Duration 900 is passed straight to playAnimation together with both rects and the matrix.
     */
    private void animateLayer(final View view, final Bitmap bitmap,
                              final ILayer layer, final Matrix matrix, final Rect rect, final Rect rect1) {
        getCutoutTool().playAnimation(view, bitmap, layer, matrix, rect, rect1, 900);
    }

    public interface TemplateApplyListener {
        void onTemplateApply(boolean success);
    }

    /**
     * Runs on a worker thread: it blocks until the canvas operation flag drops, and both bitmaps
     * must already be rendered. Returns the temp file path, which handleSaveResult stores as
     * currentPath.
     */
    private String saveEditedImage(final Bitmap result, final Bitmap bitmap) {
        // wait while an operation on the canvas is still running
        while (this.active) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }
        int currentSaveType = this.canvasView.getStickerLayout().getStickerView().getImageAlphaVal();
        // JPEG is chosen only on the cutout page when the sticker image alpha is 255, which means
        // fully opaque. Any transparency keeps PNG, because JPEG has no alpha channel.
        int saveType = 1;
        if (this.isCutoutPage() && currentSaveType == 255) {
            saveType = 0;
        }
        EditDataManager.INSTANCE.reset();
        // The watermark is cached as watermark.png only while its layer is not removed and the
        // layout can produce a bitmap. Otherwise any earlier file stays as it was.
        if (!CutoutEditPage.this.canvasView.getStickerView().getWatermarkLayer().removed) {
            Bitmap watermarkBitmap = this.canvasView.getStickerLayout().getWatermarkBitmap();
            if (watermarkBitmap != null) {
                BitmapSaver.save(watermarkBitmap, new File(FileUtils2.getCacheDir(CutoutEditPage.this.canvasView.getContext()), "watermark.png").getAbsolutePath());
            }
        }

        String savePath;
        if (saveType != 0) {
            savePath = FileUtils2.createTempFile(this.activity, ".png");
            BitmapSaver.save(result, savePath);
        } else {
            savePath = FileUtils2.createTempFile(this.activity, ".jpg");
            BitmapSaver.save(this.activity, result, savePath, 100);
        }
        this.addToGallery(savePath);

        File file = new File(savePath);
        // Gallery registration and the media scan both use the temp path, so the file must already
        // be written at this point.
        GalleryUtils.savePng(file, this.activity, result.getWidth(), result.getHeight(), 0);
        this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));

        // The second bitmap is saved separately. outputFile changes only on a non-null path, so a
        // failed save leaves the previous file in place.
        final String output_path = ImageSaver.saveImage(this.activity, bitmap, !this.isCutoutPage());
        if (output_path != null) {
            this.outputFile = new File(output_path);
        }
        return savePath;
    }

    /**
     * A null bitmap writes nothing. Otherwise the image is always saved as JPEG at quality 100 and
     * registered with the gallery.
     */
    private void saveImage(final Bitmap result) {
        if (result == null) {
            return;
        }
        String savePath;
        savePath = FileUtils2.createTempFile(this.activity, ".jpg");
        BitmapSaver.save(this.activity, result, savePath, 100);
        this.addToGallery(savePath);

        File file = new File(savePath);
        GalleryUtils.savePng(file, this.activity, result.getWidth(), result.getHeight(), 0);
        this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
    }

    /**
     * Returns true only when the output is empty and no ImageLayer carries an element with
     * lockType 1. A non-empty output always gives false.
     */
    private boolean isAdShowing() {
        if (!this.isOutputEmpty()) {
            return false;
        }
        final List<ILayer> layers = this.canvasView.getLayersList();
        for (final ILayer layer : layers) {
            if (layer instanceof ImageLayer) {
                final LayerElement watermarkConfig = layer.getElement();
                if (watermarkConfig != null) {
                    if (watermarkConfig.lockType == 1) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private void showAdThenSave() {
        // The dialog is created once and reused on later calls. Only retry publishes; back and
        // cancel just dismiss it.
        if (this.uploadDialog == null) {
            this.uploadDialog = TipsDialog.create(this.activity);
        }
        DialogUtils.show(this.uploadDialog);
        this.uploadDialog.setListener(new TipsDialog.Listener() {
            @Override
            public void onBackPressed2() {
                if (CutoutEditPage.this.uploadDialog != null) {
                    CutoutEditPage.this.uploadDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                if (CutoutEditPage.this.uploadDialog != null) {
                    CutoutEditPage.this.uploadDialog.dismiss();
                }
            }

            @Override
            public void onRetry() {
                if (CutoutEditPage.this.uploadDialog != null) {
                    CutoutEditPage.this.uploadDialog.dismiss();
                }
                CutoutEditPage.this.publishCommunity();
            }
        });
        this.uploadDialog.setRetryText(this.activity.getString(R.string.add));
        this.uploadDialog.setNoRetryText(this.activity.getString(R.string.cancel));
        this.uploadDialog.showTipsOnly(this.activity.getString(R.string.cutout_publish_tips));
    }

    /**
     * On a faulted task currentPath keeps its old value. When onPay is false and there is output,
     * the ad manager is told the save finished. In every other case the loading view is hidden and
     * adCloseListener is called directly, so it must be set before a paid save or an empty-output
     * save.
     */
    private void handleSaveResult(Task<String> task, boolean onPay) {
        if (task.isFaulted()) {
            showSaveError();
            return;
        }
        currentPath = task.getResult();
        if (!onPay && !isOutputEmpty()) {
            InterstitialAdManager.getInstance().onSaveFinished(true);
        } else {
            loadingView.hide();
            adCloseListener.onInterstitialAdClose();
        }
    }

    private void showSaveError() {
        // The failure is reported to the ad manager even when canvasView is null. Only the toast
        // depends on it.
        Activity activity;
        InterstitialAdManager.getInstance().onSaveFinished(false);
        if (canvasView != null) {
            activity = this.activity;
            ToastUtils2.show(activity, activity.getString(R.string.save_error_try_again));
        }
    }

    final void clearCurrentTab() {
        // The blend key is cleared even when there is no current tab to reset.
        this.currentBlendKey = null;
        CutoutTab f = this.cutoutSource.getCurrentTab();
        if (f == null) {
            return;
        }
        f.resetSelection();
    }

    private void onTemplateAction(final TemplateChange templateChange) {
        int actionType = templateChange.type;
        // Only background changes (101) and group changes (103) reset the tab selection, and never
        // on the cutout page.
        if (actionType == 101 || actionType == 103) {
            if (!this.isCutoutPage()) {
                this.clearCurrentTab();
            }
        }
    }

    private void restoreBackground(final BackgroundState saveSource) {
        // Only backgrounds with layoutType 1 are repositioned. They are placed again against the
        // current image matrix, so call this after the background bitmap and element are set.
        if (saveSource.element.layoutType == 1) {
            final ILayer backgroundLayer = this.canvasView.getBackgroundLayer();
            if (backgroundLayer != null) {
                this.applyLayerMatrix(backgroundLayer.getElement().transform, backgroundLayer);
                this.canvasView.refresh();
            }
        }
    }

    private void restoreBackgroundLayer() {
        // Only the first layer with layoutType 1 is moved. Every later match is left where it is.
        if (this.canvasView.getBackgroundLayerElement().layoutType == 1) {
            final List<ILayer> layers = this.canvasView.getLayersList();
            for (final ILayer layer : layers) {
                final LayerElement watermarkConfig = layer.getElement();
                if (watermarkConfig.layoutType == 1) {
                    this.applyLayerMatrix(watermarkConfig.transform, layer);
                    return;
                }
            }
        }
    }

    /**
     * A null transform returns before addLayer, so the layer is not placed on the canvas at all.
     */
    private void applyLayerMatrix(final LayerTransform matrixConfig, final ILayer layer) {
        if (matrixConfig == null) {
            return;
        }
        Matrix baseMatrix = this.canvasView.getImageMatrix();
        Matrix targetMatrix = new Matrix(baseMatrix);

        // The bounds offset is scaled into view pixels by the X scale only, which is used for both
        // axes. With scale 2 and bounds (10, 20) the layer is shifted by (20, 40) after the base
        // matrix.
        if (matrixConfig.bounds != null) {
            float[] values = new float[9];
            baseMatrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            float tx = matrixConfig.bounds.left * scale;
            float ty = matrixConfig.bounds.top * scale;
            targetMatrix.postTranslate(tx, ty);
        }

        layer.setMatrix(targetMatrix);
        this.canvasView.addLayer(layer);
        if (!(layer instanceof ImageLayer)) {
            return;
        }
        // An attached layer is added right after its ImageLayer, and only when one exists.
        AttachedLayer layoutItemInfo = ((ImageLayer) layer).getAttachedLayer();
        if (layoutItemInfo != null) {
            this.canvasView.addLayer(layoutItemInfo);

        }
    }


    /**
     * A null source changes nothing. Type 0 drops the background and starts a fresh edit record. A
     * source whose bitmap fails to load also changes nothing, and its stickers are not applied.
     */
    private void applyTemplateSource(final BackgroundState templateSource, final List<StickerState> overlays) {
        if (templateSource == null) {
            return;
        }
        if (templateSource.type == 0) {
            this.canvasView.removeBackground();
            this.undoRedoHistory.currentBackground = BackgroundState.empty();
            this.canvasController.notifyChanged();
            this.editState = new ReuseRecord();
            this.applyStickers(overlays, null);
        } else {
            final Bitmap image = templateSource.loadBitmap();
            if (image == null) {
                return;
            }
            this.canvasController.notifyChanged();

            this.canvasView.setBackgroundBitmap(image, templateSource.element.scaleMode);
            this.canvasView.setBackgroundLayerElement(templateSource.element.copy());
            this.undoRedoHistory.currentBackground = templateSource.copy();
            // The resource is looked up by key before the null check on element below. The element
            // is dereferenced here first.
            this.editState.resource = this.resourceCache.get(templateSource.element.key);
            if (templateSource.element != null) {
                this.editState.custom = templateSource.element.custom;
                this.editState.sizeMode = templateSource.element.sizeMode;
                this.editState.scaleMode = templateSource.element.scaleMode;
            } else {
                this.editState.custom = false;
            }
            // Stickers and the mask go in before restoreBackground, which adds the
            // background-attached layer last.
            this.applyStickers(overlays, templateSource.mask);
            this.restoreBackground(templateSource);
        }
    }

    private void applyStickers(final List<StickerState> stickerDatas, final StickerState bgMask) {
        // Existing stickers, the tracked sticker layers and the background mask are all cleared
        // first. This replaces the sticker set rather than merging into it.
        this.canvasView.getStickerLayout().removeAllStickers();
        this.layerManager.getStickerLayers().clear();
        this.canvasView.getStickerView().setBackgroundLayerMask(null);
        if (bgMask != null) {
            this.stickerLayerManager.applyMask(bgMask, false, this.canvasController, this.resourceCache);
        }
        // The apply-template flag stays set for the whole batch, so the layout can tell template
        // loading apart from user edits.
        this.canvasView.getStickerLayout().setApplyTemplateFlag(true);
        if (stickerDatas != null) {
            // Category 0 stickers are added in a first pass and all other categories in a second,
            // so category 0 is always added first.
            for (final StickerState stickerData : stickerDatas) {
                if (stickerData.category != 0) {
                    continue;
                }
                ResourceInfo resourceConfig = stickerData.resource;
                final Bitmap bitmap = stickerData.loadBitmap();
                if (bitmap == null) {
                    return;
                }
                // Resource type 21500 becomes an ImageLayer of layer type 3. Its state is applied
                // before it is added and synced, and its transform after that.
                if (resourceConfig.type == 21500) {
                    ImageLayer group = new ImageLayer(stickerData.element.copy(), bitmap);
                    group.apply(stickerData.state);
                    group.setLayerType(3);
                    this.canvasView.addLayer(group);
                    this.layerManager.syncLayer(group);
                    group.apply(stickerData.transform);
                    this.undoRedoHistory.record(stickerData);
                    continue;
                }

                // Resource type 21102 goes through the effect-layer path and gets no bitmap.
                if (resourceConfig.type == 21102) {
                    this.stickerLayerManager.addEffectLayer(stickerData, this.resourceCache);
                    continue;
                }

                this.stickerLayerManager.addSticker(stickerData, bitmap, false);
            }

            for (final StickerState stickerData : stickerDatas) {
                if (stickerData.category == 0) {
                    continue;
                }
                Bitmap bitmap = stickerData.loadBitmap();
                if (bitmap == null) {
                    // For non-zero categories a missing bitmap falls back to loading from the
                    // element source.
                    bitmap = ILayer.loadBitmap(stickerData.element.source);
                }
                this.stickerLayerManager.addSticker(stickerData, bitmap, false);
            }
        }

        this.canvasView.getStickerLayout().setApplyTemplateFlag(false);

        // The refresh is posted so it runs after the current batch, on the view's thread.
        this.canvasView.post(() -> {
            CutoutEditPage.this.refreshStickerView();
        });
    }

    private void refreshStickerView() {
        final CutEditCanvasView canvasView = this.canvasView;
        canvasView.refresh();
    }

    /**
     * origin true replays the old state (undo direction) and false replays the new state (redo
     * direction). Types other than 101–104 do nothing, but the posted refresh below still runs.
     */
    private void applyTemplateChange(final TemplateChange change, final boolean origin) {
        if (change == null) {
            return;
        }
        final int type = change.type;
        switch (type) {
            case 101: {
                BackgroundChange bgChange = change.backgroundChange;
                final int bgType = bgChange.action;
                // Action 3 swaps the background both ways and also replaces or clears the mask.
                // Action 0 below swaps only the bitmap and element, without mask handling or
                // restoreBackground.
                if (bgType == 3) {
                    final BackgroundState source = (origin ? bgChange.oldState : bgChange.newState);
                    if (source.type == 0) {
                        this.canvasView.removeBackground();
                        this.undoRedoHistory.currentBackground = BackgroundState.empty();
                        this.canvasController.notifyChanged();
                        this.onTemplateAction(change);
                        this.editState = new ReuseRecord();
                        this.canvasView.getStickerView().setBackgroundLayerMask(null);
                        this.canvasController.notifyChanged();
                    } else {
                        final Bitmap newBg = source.loadBitmap();
                        if (newBg != null) {
                            this.canvasController.notifyChanged();

                            this.canvasView.setBackgroundBitmap(newBg, source.element.scaleMode);
                            this.canvasView.setBackgroundLayerElement(source.element.copy());
                            this.restoreBackground(source);
                            this.undoRedoHistory.currentBackground = source.copy();
                            this.onTemplateAction(change);
                            this.editState.resource = this.resourceCache.get(source.element.key);
                            this.editState.custom = source.isCustom();
                            this.editState.sizeMode = source.element.sizeMode;
                            this.editState.scaleMode = source.element.scaleMode;
                            if (source.mask != null) {
                                this.stickerLayerManager.applyMask(source.mask, false, this.canvasController, this.resourceCache);
                            } else {
                                this.canvasView.getStickerView().setBackgroundLayerMask(null);
                                this.canvasController.notifyChanged();
                            }
                        }
                    }
                } else if (bgType == 2) {
                    // Action 2 is asymmetric. With origin it restores the old background and its
                    // mask, then stores the background state with the mask cleared. Without origin
                    // it removes the background and re-syncs the cutout layer.
                    if (origin) {
                        final BackgroundState source = bgChange.oldState;
                        Bitmap bg = source.loadBitmap();
                        if (bg != null) {
                            this.canvasController.notifyChanged();

                            this.canvasView.setBackgroundBitmap(bg, source.element.scaleMode);
                            this.canvasView.setBackgroundLayerElement(source.element.copy());
                            this.restoreBackground(source);
                            this.undoRedoHistory.currentBackground = source.copy();
                            this.onTemplateAction(change);
                            this.editState.resource = this.resourceCache.get(source.element.key);
                            this.editState.custom = source.isCustom();
                            this.editState.sizeMode = source.element.sizeMode;
                            this.editState.scaleMode = source.element.scaleMode;
                        }
                        this.stickerLayerManager.restoreMask(source.mask, origin, this.canvasController, this.resourceCache);
                        // Written again with the mask nulled whether or not the bitmap loaded, so
                        // history never holds the mask in the background state.
                        this.undoRedoHistory.currentBackground = source.copy();
                        this.undoRedoHistory.currentBackground.mask = null;
                        this.canvasController.notifyChanged();
                    } else {
                        this.canvasView.removeBackground();
                        final EditLayer drawable = this.layerManager.findLayer(this.cutoutSource.getCutoutId());
                        if (drawable != null) {
                            this.layerManager.syncLayer(drawable);
                        }
                        this.canvasView.getStickerView().setBackgroundLayerMask(null);
                        this.editState = new ReuseRecord();
                        this.undoRedoHistory.currentBackground = BackgroundState.empty();
                        this.canvasController.notifyChanged();
                    }

                } else if (bgType == 0) {
                    final BackgroundState source = (origin ? bgChange.oldState : bgChange.newState);
                    if (source.type == 0) {
                        this.canvasView.removeBackground();
                        this.undoRedoHistory.currentBackground = BackgroundState.empty();
                        this.canvasController.notifyChanged();
                        this.onTemplateAction(change);
                        this.editState = new ReuseRecord();
                        this.canvasView.getStickerView().setBackgroundLayerMask(null);
                        this.canvasController.notifyChanged();
                    } else {
                        final Bitmap image = source.loadBitmap();
                        if (image != null) {
                            this.canvasController.notifyChanged();
                            this.canvasView.setBackgroundBitmap(image, source.element.scaleMode);
                            this.canvasView.setBackgroundLayerElement(source.element.copy());
                            this.undoRedoHistory.currentBackground = source.copy();
                            this.onTemplateAction(change);
                            this.editState.resource = this.resourceCache.get(source.element.key);
                            this.editState.custom = source.isCustom();
                            this.editState.sizeMode = source.element.sizeMode;
                            this.editState.scaleMode = source.element.scaleMode;
                        }
                    }
                }

                break;
            }
            case 102: {
                final StickerChange templateMaskChange = change.stickerChange;
                final int maskType = templateMaskChange.action;
                if (maskType == 0) {
                    // Sticker action 0 picks old or new by origin. Actions 1 and 2 always pass
                    // newState and let origin steer the mask call.
                    final StickerState maskData = (origin ? templateMaskChange.oldState : templateMaskChange.newState);
                    this.stickerLayerManager.restoreSticker(maskData);
                } else if (maskType == 1) {
                    this.stickerLayerManager.applyMask(templateMaskChange.newState, origin, this.canvasController, this.resourceCache);
                } else if (maskType == 2) {
                    this.stickerLayerManager.restoreMask(templateMaskChange.newState, origin, this.canvasController, this.resourceCache);
                }
                break;
            }
            case 103: {
                final GroupChange groupChange = change.groupChange;
                BackgroundState source;
                if (origin) {
                    source = groupChange.oldBackground;
                } else {
                    source = groupChange.newBackground;
                }
                // A group change may carry no background. In that case only the sticker states
                // below are replayed.
                if (source != null) {
                    if (source.type == 0) {
                        this.canvasView.removeBackground();
                        this.undoRedoHistory.currentBackground = BackgroundState.empty();
                        this.canvasController.notifyChanged();
                        this.onTemplateAction(change);
                        this.editState = new ReuseRecord();
                    } else {
                        Bitmap image = source.loadBitmap();
                        if (image != null) {
                            this.canvasController.notifyChanged();
                            this.canvasView.setBackgroundBitmap(image, source.element.scaleMode);
                            this.canvasView.setBackgroundLayerElement(source.element.copy());
                            this.restoreBackground(source);
                            this.undoRedoHistory.currentBackground = source.copy();
                            this.editState.resource = this.resourceCache.get(source.element.key);
                            if (source.element != null) {
                                this.editState.custom = source.element.custom;
                                this.editState.sizeMode = source.element.sizeMode;
                            } else {
                                this.editState.custom = false;
                            }
                        }
                        this.onTemplateAction(change);
                    }
                }
                for (final StickerChange stickerChange : groupChange.stickerChanges) {
                    StickerState stickerState;
                    if (origin) {
                        stickerState = stickerChange.oldState;
                    } else {
                        stickerState = stickerChange.newState;
                    }
                    // Stickers whose resource has no layer are still recorded in history, but
                    // nothing on the canvas changes.
                    final ILayer layer = this.layerManager.getLayer(stickerState.resource);
                    if (layer != null) {
                        this.layerManager.updateLayer(layer, stickerState);
                    }
                    this.undoRedoHistory.record(stickerState);
                }
                this.canvasView.refresh();
                break;
            }
            case 104: {
                final TemplateReplaceChange templateReplace = change.replaceChange;
                BackgroundState newSource;
                if (origin) {
                    newSource = templateReplace.oldBackground;
                    // History is recorded before the template is applied, so applyTemplateSource
                    // reads state that already matches it.
                    this.undoRedoHistory.record(templateReplace.oldRecord);
                } else {
                    newSource = templateReplace.newBackground;
                    this.undoRedoHistory.record(templateReplace.newRecord);
                }
                this.applyTemplateSource(newSource, origin ? templateReplace.oldStickers : templateReplace.newStickers);
                this.canvasController.notifyChanged();
                break;
            }
        }

        // Posted so the menu state reflects the canvas after every change above has settled.
        this.canvasView.post(() -> {
            CutoutEditPage.this.refreshCanvasAndMenu();
        });
    }

    private void refreshCanvasAndMenu() {
        CutEditCanvasView canvasView = this.canvasView;
        canvasView.refresh();
        this.refreshEditState();
    }

    public boolean isBlurryVisible() {
        // Reports false until the canvas view has been bound.
        if (this.canvasView != null) {
            return this.canvasView.getBlurryVisible();
        }
        return false;
    }

    private void updateBlurryState(final boolean show) {
        // The blurred preview is toggled only when blending is enabled. The status code below is
        // updated regardless.
        if (this.canvasView != null && this.blendEnabled) {
            this.canvasView.setBlurryVisible(show);
            if (show) {
                this.animateView(false, this::saveBitmap, 0);
                this.previewImage.setOnClickListener(this.clickListener);
            } else {
                this.previewImage.setVisibility(View.GONE);
                this.previewImage.setImageBitmap(null);
            }
        }
        // Status is 2 while blur is shown with a mission, 1 when hidden and the mission status is
        // non-zero, and 0 otherwise, including when there is no mission.
        int status = 0;
        if (this.currentMission != null) {
            if (show) {
                status = 2;
            } else if (this.currentMission.status != 0) {
                status = 1;
            }
        }
        this.setStatusCode(status);
    }

    /**
     * A null source shows nothing. The blurred bitmap is handed to the preview view via post so
     * the ImageView is only touched on its own thread.
     */
    private void saveBitmap(final Bitmap source) {
        if (source != null) {
            final Bitmap blurredBitmap = BlurUtils.blurBitmap(this.activity, source, 25);
            this.previewImage.post(() -> {
                CutoutEditPage.this.cacheBitmap(blurredBitmap);
            });
        }
    }

    private void cacheBitmap(final Bitmap bitmap) {
        this.previewImage.setVisibility(View.VISIBLE);
        this.previewImage.setImageBitmap(bitmap);
    }

    @Override
    public void dismiss() {

        // Binds every view from rootView. clickListener is read at the moment it is passed, so it
        // must be assigned before this runs, or those views get no listener.
        this.loadingView = this.rootView.findViewById(R.id.loading_layout);
        this.loadingView2 = this.rootView.findViewById(R.id.sticker_animation_layout);
        this.lottieView = this.rootView.findViewById(R.id.lottie_view_merge);
        this.blendView = this.rootView.findViewById(R.id.top_layout);
        this.backgroundImage = this.rootView.findViewById(R.id.undo_button);
        this.backgroundImage.setOnClickListener(this.clickListener);
        this.maskImage = this.rootView.findViewById(R.id.redo_button);
        this.maskImage.setOnClickListener(this.clickListener);
        this.canvasView = this.rootView.findViewById(R.id.cut_edit_canvas_view);
        this.canvasView.setRewardClickListener((view) -> {
            animateView(view);
        });
        this.cutoutTool = this.rootView.findViewById(R.id.edit_text);
        this.cutoutTool.setFocusable(false);
        this.previewImage = this.rootView.findViewById(R.id.iv_blurry);
        this.canvasView.initCanvas();
        this.bottomBar = this.rootView.findViewById(R.id.operation_empty_layout);
        this.bottomBar.setOnClickListener(this.clickListener);

        this.canvasView.setBorder(true);
        this.canvasView.setIcons(true);
        this.editContainer = this.rootView.findViewById(R.id.operation_layout);
        this.operationSubmenuLayout = this.rootView.findViewById(R.id.operation_submenu_layout);

        this.overlayView = this.rootView.findViewById(R.id.ll_watch_ad_video);
        this.overlayView.setOnClickListener(this.clickListener);
        this.rootView.findViewById(R.id.icon_close_watch_video).setOnClickListener(this.clickListener);
        this.rootView.findViewById(R.id.icon_close_pro).setOnClickListener(this.clickListener);

        this.emptyView = this.rootView.findViewById(R.id.ll_pro);
        this.emptyView.setOnClickListener(this.clickListener);
        this.emptyView2 = this.rootView.findViewById(R.id.back_button);
        this.emptyView2.setOnClickListener(this.clickListener);

        this.cancelButton = this.rootView.findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(this.clickListener);
        this.normalView =  this.rootView.findViewById(R.id.remake_rending_layout);
        this.titleView = this.rootView.findViewById(R.id.save_button);
        this.nextButton = this.rootView.findViewById(R.id.next_button);
        this.hintView = this.rootView.findViewById(R.id.edit_button);
        this.canvasEditText = this.rootView.findViewById(R.id.tv_canvas_edit);
        this.actionText = this.rootView.findViewById(R.id.save_post_button);
        this.titleView.setOnClickListener(this.clickListener);
        this.nextButton.setOnClickListener(this.clickListener);


        this.hintView.setOnClickListener(this.clickListener);
        this.canvasEditText.setOnClickListener(this.clickListener);
        this.actionText.setOnClickListener(this.clickListener);


        // With empty output the save-post button replaces the save button and applyState becomes
        // 1. Otherwise applyState is left as it was.
        if (this.isOutputEmpty()) {
            this.actionText.setVisibility(View.VISIBLE);
            this.titleView.setVisibility(View.GONE);
            this.applyState = 1;
        } else {
            this.actionText.setVisibility(View.GONE);
            this.titleView.setVisibility(View.VISIBLE);
        }
        this.canvasView.setOnStickerOperationListener(this.eventHelper);
        // Tabs, layout observation and edit state need the bound canvas. stickerLayerManager and
        // EditDataManager are bound last, once canvasView is set.
        this.initEditTabs();
        this.observeLayout();
        this.refreshEditState();
        this.stickerLayerManager.bind(
                this.canvasView,
                this.layerManager,
                this.undoRedoHistory);
        EditDataManager.INSTANCE.init(
                this.canvasView,
                this.layerManager,
                this.cutoutSource,
                this.stateFlag);
    }

    private void animateView(View view) {
        // The tapped view is unused. Resuming after the reward runs later through runDelayed, not
        // on the click itself.
        runDelayed(() -> {
            CutoutEditPage.this.resumeAfterReward();
        });
    }
}
