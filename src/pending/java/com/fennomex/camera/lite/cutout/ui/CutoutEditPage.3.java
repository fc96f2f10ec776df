package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.belsaren.quanodor.free.text.model.CustomTextInfo;
import com.fennomex.camera.lite.ad.RewardAdManager;
import com.fennomex.camera.lite.cutout.ui.tab.BackgroundPanel;
import com.fennomex.camera.lite.reuse.ReuseRecord;
import com.fennomex.camera.lite.reuse.StickerProp;
import com.fennomex.camera.lite.sticker.layer.AttachedLayer;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.utils.ToastUtils2;
import defPackage.CutoutEditCanvasView;
import defPackage.CutoutItem;
import defPackage.CutoutToolView;
import defPackage.EditBottomBar;
import defPackage.IdGenerator;
import defPackage.LoadingOverlayView;
import defPackage.PendingImageStore;
import defPackage.TemplateConfig;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import quanodor.BackgroundRecommender;
import quanodor.BaseEditPage;
import quanodor.BasePanel;
import quanodor.BitmapCache;
import quanodor.BitmapLoader;
import quanodor.BlurController;
import quanodor.BottomPanelPresenter;
import quanodor.CanvasController;
import quanodor.CutoutMenuProvider;
import quanodor.EditContract;
import quanodor.EditOperation;
import quanodor.FeatureFlags;
import quanodor.ImageResultHandler;
import quanodor.InitialState;
import quanodor.InterstitialAdManager;
import quanodor.LayerAddOperation;
import quanodor.LayerElement;
import quanodor.LayerHighlighter;
import quanodor.LayerListener;
import quanodor.LayerManager;
import quanodor.MenuItem;
import quanodor.OperationStack;
import quanodor.PanelHelper;
import quanodor.ResourceItem;
import quanodor.ResourceState;
import quanodor.SaveFlags;
import quanodor.TemplateInfo;
import quanodor.TemplateResource;
import quanodor.ToolHelper;

public class CutoutEditPage extends BaseEditPage<EditContract> {
    private TextView tipView;
    CutoutEditCanvasView canvasView;
    private CutoutToolView cutoutTool;
    private ImageView previewImage;
    private FrameLayout editContainer;
    private LoadingOverlayView loadingView2;
    private LottieAnimationView animationView;
    private MenuItem activeRequest;
    private EditBottomBar bottomBar2;
    private ResourceItem currentSource;
    private int currentSourceIndex;
    private TemplateResource pendingTemplate;
    private String currentTemplateKey;
    private InterstitialAdManager.Callback loadCallback;
    private SaveFlags.OnSaveOrSelectListener adLoadListener;
    CanvasController canvasController;
    private MenuItem currentEffect;
    private ImageResultHandler imageHandler;
    private Mission mission;
    private View overlayView;
    private RewardAdManager adManager;
    boolean rewarded;
    private CutoutItem cutoutItem;
    private LayerGroup replacingLayer;
    private BottomPanelPresenter bottomPanelPresenter;
    TemplateInfo currentTemplate;
    TemplateConfig templateConfig;
    private String imagePath;
    private File outputFile;
    private ImageView actionIcon;
    private final int initialMode;
    private boolean dirty;
    private int editMode;
    boolean autoApplied;
    private int importSource;
    private boolean autoSelect;
    private AtomicBoolean applyDone;
    final int pageIndex;
    private boolean autoApplyTemplate;
    Activity activity;
    CutoutMenuProvider cutoutSource;
    OperationStack cutoutResult;
    private com.lib.camera.lite.business.BusinessManager businessManager;
    private BlurController blurController;
    LayerManager layerManager;
    LayerHighlighter layerHighlighter;
    private PanelHelper panelHelper;
    private ToolHelper toolHelper;
    int applyState;

    public interface TemplateApplyListener {
        void onTemplateApply(boolean success);
    }

    @Override
    public boolean isCutoutPage() {
        // A page counts as a cutout page while its canvas background is empty.
        return canvasView.isBackgroundEmpty();
    }

    @Override
    public CutoutEditCanvasView getStickerView2() {
        return canvasView;
    }

    public boolean isEditorReady() {
        return rewarded;
    }

    public void hideEditor() {
        setControlsVisible(false);
        editContainer.setVisibility(View.INVISIBLE);
    }

    public void reset() {
        // While applyState is not 0 the controls and the edit container stay hidden.
        // setEditSnapshot sets it to 4 for an auto-applied "1" snapshot, and setEditSnapshot or
        // setBackgroundCutout set it back to 0.
        if (applyState != 0) return;
        setControlsVisible(true);
        editContainer.setVisibility(View.VISIBLE);
    }

    public void showLottieAnimation() {
        if (animationView == null) return;
        animationView.setImageAssetsFolder("anim");
        animationView.setVisibility(View.VISIBLE);
        com.belsaren.quanodor.free.widget.LottieLoader.load(animationView, "remake_render.json");
        if (!animationView.e()) {
            animationView.a();
        }
    }

    public void hideLottieAnimation() {
        if (animationView == null) return;
        animationView.setVisibility(View.GONE);
        if (animationView.e()) {
            animationView.g();
        }
    }

    private LayerListener createEditRequest() {
        return layerManager.captureState(canvasView, isCutoutPage());
    }

    public void bindMission(Mission m) {
        mission = m;
    }

    @Override
    public void clearPanel() {
        // An open request is closed and the method returns. The ad manager and the interstitial
        // callback are then left as they are until a later call.
        if (activeRequest != null) {
            activeRequest.close();
            return;
        }
        hideLoading();
        InterstitialAdManager.getInstance().unregister(activity, loadCallback);
        loadCallback = null;
    }

    private void hideLoading() {
        if (adManager != null) {
            // The manager is cleared after release, so a second call does nothing.
            adManager.release();
            adManager = null;
        }
    }

    public LoadingOverlayView getCutoutTool() {
        return loadingView2;
    }

    public void setTemplateId(String id) {
        CutoutItem c = new CutoutItem();
        // A path that yields no bitmap leaves the current cutout and the cache unchanged.
        Bitmap b = ILayer.loadBitmap(id);
        if (b == null)
            return;
        c.id = String.valueOf(IdGenerator.nextLayerId());
        // The key equals the freshly generated id, which is also the cache key.
        c.key = c.id;
        c.bitmap = b;
        BitmapCache.getInstance().putBitmap(c.id, b);
        setCurrentCutout(c);
    }

    public void setCurrentCutout(CutoutItem ay) {
        // A null cutout is ignored, so the previous one stays current.
        if (ay != null) {
            cutoutItem = ay;
        }
    }

    public CutoutItem getCurrentCutout() {
        return cutoutItem;
    }

    @Override
    public void onOptionChanged(String path, boolean newLayer, int type) {
        // Types 5, 7 and 10 are handled before newLayer is checked. A new-layer call with any type
        // not listed below does nothing.
        if (type == 5) {
            ImageResultHandler handler = imageHandler;
            if (handler != null) {
                handler.onImageSelected(null, path);
            }
            return;
        }
        if (type == 7) {
            replaceLayerImage(replacingLayer, path, "");
            return;
        }
        if (type == 10) {
            importSource = 1;
            startImport(path, type);
            return;
        }
        if (newLayer) {
            if (type == 0) {
                currentTemplateKey = path;
                loadDefaultBackground();
            } else if (type == 1 || type == 2) {
                setTemplateId(path);
                addStickerFromPath(type, path);
            } else if (type == 3) {
                CutoutItem c = new CutoutItem();
                Bitmap b = ILayer.loadBitmap(path);
                c.id = String.valueOf(IdGenerator.nextLayerId());
                c.key = c.id;
                c.bitmap = b;
                BitmapCache.getInstance().putBitmap(c.id, b);
                setCurrentCutout(c);
                selectCutout(c);
                reset();
            } else if (type == 6) {
                setTemplateId(path);
                replaceLayerImage(replacingLayer, path, "");
            } else if (type == 8) {
                PendingImageStore.INSTANCE.submit(path);
            }
            return;
        }
        TemplateInfo template = currentTemplate;
        // templates holding a prop of type 1 keep type 3, the others switch to 12
        if (template != null && type == 3) {
            type = 12;
            // A template whose own type is 1 skips the scan and always ends with type 12.
            if (template.type != 1 && currentTemplate.props != null) {
                for (StickerProp prop : currentTemplate.props) {
                    if (prop.info.type == 1) {
                        type = 3;
                        break;
                    }
                }
            }
        }
        // With no path, only a type 1 template supplies one, its background path. Any other case
        // clears the selection and stops.
        if (path == null) {
            TemplateInfo current = currentTemplate;
            if (current != null && current.type == 1) {
                path = currentTemplate.background.getPath();
            }
        }
        if (path == null) {
            selectCutout((CutoutItem) null);
            reset();
            return;
        }
        startImport(path, type);
    }

    /**
     * A null layer creates a new layer from the path and pushes no undo entry. Otherwise the undo
     * entry is pushed after every bitmap and element change, and replacingLayer is cleared last.
     */
    private synchronized void replaceLayerImage(LayerGroup layer, String path, String resourceId) {
        if (layer == null) {
            replacingLayer = null;
            CutoutItem c = new CutoutItem();
            Bitmap b = LayerGroup.loadBitmap(path);
            c.id = String.valueOf(IdGenerator.nextLayerId());
            c.key = c.id;
            c.bitmap = b;
            BitmapCache.getInstance().putBitmap(c.id, b);
            LayerGroup created = layerManager.createLayer(c);
            layerManager.applyMode(created, editMode);
            return;
        }
        Bitmap bitmap = ILayer.loadBitmap(path);
        layerManager.replaceBitmap(layer, bitmap);
        AttachedLayer attached = layer.getAttachedLayer();
        if (attached != null) {
            attached.getSource().setBitmap(bitmap);
            attached.setBitmap(bitmap);
        }
        LayerElement element = layer.getElement();
        element.resourceId = resourceId;
        element.path = path;
        canvasView.redraw();
        layer.refresh();
        if (element.type == 1) {
            // A type 1 element gets a new cutout built from the layer after refresh() has taken
            // the new bitmap.
            element.cutout = new CutoutItem(layer);
        }
        if (attached != null) {
            attached.rebuild();
            attached.redraw();
        }
        if (editMode == 7) {
            layerManager.applyElement(layer, element.copy());
        }
        EditOperation cmd = EditOperation.createReplace(cutoutResult, layer, attached, layerManager);
        cutoutResult.push(cmd);
        updateUndoState();
        replacingLayer = null;
    }

    /**
     * A null layer creates a new layer with no undo entry. A null cutout or a cutout with no key
     * changes nothing, shows a toast and drops the pending replacement.
     */
    private synchronized void replaceLayerCutout(LayerGroup layer, CutoutItem cutout, boolean bind) {
        if (layer == null) {
            LayerGroup created = layerManager.createLayer(cutout);
            layerManager.applyMode(created, editMode);
            return;
        }
        if (cutout != null && cutout.key != null) {
            // The background element also records the cutout used for this replacement.
            canvasView.getBackgroundLayerElement().cutout = cutout;
            Bitmap bitmap = cutout.getResultBitmap();
            layerManager.replaceBitmap(layer, bitmap);
            if (bind) {
                bindCutout(cutout, layer);
            }
            AttachedLayer attached = layer.getAttachedLayer();
            if (attached != null) {
                attached.getSource().setBitmap(bitmap);
                attached.setBitmap(bitmap);
                attached.rebuild();
                attached.redraw();
            }
            LayerElement element = layer.getElement();
            element.cutout = cutout;
            canvasView.redraw();
            element.cutoutId = cutout.key;
            if (editMode == 7) {
                layerManager.applyElement(layer, element.copy());
            }
            EditOperation cmd = EditOperation.createReplace(cutoutResult, layer, attached, layerManager);
            cutoutResult.push(cmd);
            updateUndoState();
            replacingLayer = null;
            onLayerReplaced(layer);
            return;
        }
        ToastUtils2.show(activity, com.fennomex.camera.lite.R.string.none_cutout_result);
        replacingLayer = null;
    }

    private void onLayerReplaced(LayerGroup layer) {
        // In mode 7 the element is applied only when the config auto-applies. In mode 6 it needs
        // auto-apply on and a template whose type is not 1. Any other mode only replaces the
        // layer.
        int mode = editMode;
        if (mode != 6) {
            if (mode == 7) {
                TemplateConfig config = templateConfig;
                if (config != null && config.isAutoApply()) {
                    layerManager.applyElement(layer, layer.getElement().copy());
                    // The highlight is posted, so it runs after this call and the redraw it
                    // queued.
                    canvasView.post(() -> highlightTemplateLayer());
                }
            }
        } else if (autoApplyTemplate && layer != null) {
            TemplateInfo template = currentTemplate;
            if (template != null) {
                if (template.type == 1) {
                    return;
                }
                LayerElement handing = layerManager.getElement(canvasView.getHandingLayer());
                layerManager.applyElement(layer, layer.getElement().copy());
                if (handing != null && handing.template != null) {
                    canvasView.post(() -> highlightHandingLayer());
                }
            }
        }
    }

    private void highlightHandingLayer() {
        layerManager.highlight(true, canvasView, layerHighlighter);
    }

    private void highlightTemplateLayer() {
        layerManager.highlight(true, canvasView, layerHighlighter);
    }

    public void clearReplacingLayer() {
        replacingLayer = null;
    }

    private void addStickerFromPath(int type, String path) {
        BitmapLoader.decodeSticker(path, bitmap -> onStickerLoaded(type, path, bitmap));
    }

    private void onStickerLoaded(int type, String path, Bitmap bitmap) {
        if (bitmap != null) {
            LayerElement layer = new LayerElement();
            // Caller type 1 gives element type 1 and becomes the current cutout. Any other type, 2
            // from onOptionChanged, gives element type 5.
            if (type == 1) {
                layer.type = 1;
            } else {
                layer.type = 5;
            }
            layer.path = path;
            layer.resourceId = "";
            LayerGroup lun = new LayerGroup(layer, bitmap);
            lun.refresh();
            lun.setOrientation(1);
            if (type == 1) {
                setCurrentCutout(new CutoutItem(lun));
            }
            ILayer handingLayer = canvasView.getHandingLayer();
            if (handingLayer != null) {
                LayerElement handing = handingLayer.getElement();
                // A layer of the same type as the selected one copies its matrix and is moved 20
                // px right and down. A layer at (100, 50) lands at (120, 70) with the same scale
                // and rotation.
                if (handing != null && handing.type == layer.type) {
                    // place the copy slightly offset from the selected layer
                    Matrix matrix = new Matrix(handingLayer.getMatrix());
                    matrix.postTranslate(20.0F, 20.0F);
                    lun.setMatrix(matrix);
                    canvasView.addLayerKeepMatrix(lun);
                } else {
                    canvasView.addLayer(lun);
                }
            } else {
                canvasView.addLayer(lun);
            }
            int layerOrder = layerManager.getInsertIndex(layer.type);
            BasePanel panel = layerManager.addLayer(lun, layerOrder);
            if (panel != null) {
                EditOperation cmd = EditOperation.createLayerNode(cutoutSource.getOperationStack(), lun, panel.getLayerListener(), 1);
                cutoutSource.getOperationStack().push(cmd);
                updateUndoState();
            }
            updateLayerPanel();
        }
    }

    public void setServerCut(boolean sc) {
        autoSelect = sc;
    }

    public void setEditSnapshot(ReuseRecord se) {
        applyState = 0;
        // A snapshot of type "1" enables mode 7 only when the auto-apply feature flag is on. The
        // snapshot itself must not be null.
        if ("1".equals(se.type) && FeatureFlags.isAutoApplyEnabled()) {
            applyState = 4;
            editMode = 7;
        }
        editState = se;
    }

    public void importImage(String path) {
        startImport(path, 0);
    }

    public void setPendingTemplate(TemplateResource pkg, String id) {
        pendingTemplate = pkg;
        currentTemplateKey = id;
    }

    public void loadDefaultBackground() {
        loadBackground((CutoutItem) null);
    }

    public void loadBackground(CutoutItem cutout) {
        // Only the first call does any work, because the flag is set as it is read. A later call
        // returns at once, and so does any call after setBackgroundCutout has set the flag.
        // addCutout(cutout, false) is ignored as well once this has run.
        if (applyDone.getAndSet(true))
            return;

        String path = null;
        String sourceId = "transparent_bg";
        if (editState != null) {
            path = editState.getBackgroundPath();
            sourceId = editState.getBackgroundId();
        }

        // The recommender is asked only when auto-select is on, the snapshot gave no path and no
        // background source exists. Its pending item is cleared after use, so it is applied only
        // once.
        if (autoSelect && TextUtils.isEmpty(path) && !hasBackgroundSource()) {
            ResourceItem m2 = BackgroundRecommender.getPending();
            if (m2 != null) {
                editState = new ReuseRecord("1", m2);
                currentSource = m2;
                currentSourceIndex = BackgroundRecommender.getPendingIndex();
                path = m2.getPath();
                sourceId = m2.getId();
                updateResource(currentSource);
                BackgroundRecommender.clear();
            }
        }

        // sourceId is reassigned above, so the lambda needs this effectively final copy.
        String finalSource = sourceId;
        BitmapLoader.loadBitmap(activity, path, data -> onBackgroundLoaded(finalSource, cutout, data));

        if (currentSource != null) {
            // The panel item is selected after 500 ms, so it happens after the posted layer work.
            canvasView.postDelayed(() -> selectRecommendedBackground(), 500L);
        }
    }

    /**
     * A null bitmap clears the canvas instead of keeping the previous image.
     */
    private void onBackgroundLoaded(String sourceId, CutoutItem cutout, Bitmap data) {
        if (data == null)
            canvasView.clearBitmap();
        else {
            canvasView.setBitmap(data);
            canvasController.refresh();
        }

        // This sets the undo baseline: the background element on a cutout page, and an empty state
        // otherwise.
        if (isCutoutPage()) {
            canvasView.resetBackground();
            LayerElement layer = canvasView.createBackgroundElement(sourceId);
            layer.setResource(resourceCache.get(sourceId));
            cutoutResult.initialState = InitialState.fromElement(layer);
        } else {
            cutoutResult.initialState = InitialState.empty();
        }

        // The posted work takes one branch, in this order: a pending template, then a template
        // key, then an explicit cutout, and otherwise the plain background with only a panel
        // refresh.
        if (pendingTemplate != null) {
            canvasView.post(() -> applyPendingTemplate());
        } else if (!TextUtils.isEmpty(currentTemplateKey)) {
            CutoutItem c = new CutoutItem();
            Bitmap b = ILayer.loadBitmap(currentTemplateKey);
            c.id = String.valueOf(IdGenerator.nextLayerId());
            c.key = c.id;
            c.bitmap = b;
            BitmapCache.getInstance().putBitmap(c.id, b);
            // The bitmap is loaded now but added as a layer only in the posted task, while the
            // controls are shown at once.
            canvasView.post(() -> applyTemplateCutout(c));
            reset();
        } else if (cutout != null) {
            canvasView.post(() -> applyInitialCutout(cutout));
        } else {
            reset();
            updateLayerPanel();
            bottomPanelPresenter.update(createEditRequest());
            canvasView.postDelayed(() -> resetStickerSelection(), 500L);
        }
    }

    private void applyPendingTemplate() {
        addLayer(pendingTemplate.getPath(), pendingTemplate.getId(), null, true);
        reset();
        updateLayerPanel();
    }

    private void applyTemplateCutout(CutoutItem cutout) {
        applyCutout(cutout, null, true);
        updateLayerPanel();
    }

    private void applyInitialCutout(CutoutItem cutout) {
        applyCutout(cutout, null, true);
        updateLayerPanel();
    }

    private void resetStickerSelection() {
        canvasView.getStickerLayout().resetSelection();
    }

    private void selectRecommendedBackground() {
        canvasView.getStickerLayout().resetSelection();
        BackgroundPanel panel = this.cutoutSource.getBackgroundPanel();
        if (panel == null) {
            return;
        }
        String id = currentSource.getId();
        panel.selectItem(currentSourceIndex, id);
    }

    public void setBackgroundCutout(CutoutItem cutout) {
        applyState = 0;
        // Setting the flag makes every later loadBackground call return early.
        applyDone.set(true);
        Bitmap bitmap = cutout.getSourceBitmap();
        canvasView.setBitmap(bitmap);
        LayerElement layer = canvasView.getBackgroundLayerElement();
        layer.cutoutId = cutout.id;
        layer.layoutMode = 1;
        layer.cutout = cutout;
        // The undo baseline is built from a copy of the element, not from the live background
        // element.
        cutoutResult.initialState = InitialState.fromElement(layer.copy());

        canvasView.post(() -> placeBackgroundCutout(cutout));
    }

    private void placeBackgroundCutout(CutoutItem cutout) {
        Matrix base = canvasView.getImageMatrix();
        Matrix real = new Matrix(base);
        if (cutout.bounds != null) {
            float[] b = new float[9];
            base.getValues(b);
            // MSCALE_X is used for both axes, so the offset is right only while the image matrix
            // scales x and y equally. For example, bounds at (40, 10) with a scale of 0.5 shift
            // the layer by (20, 5) view pixels.
            float sca = b[Matrix.MSCALE_X];
            real.postTranslate(cutout.bounds.left * sca, cutout.bounds.top * sca);
            applyCutout(cutout, real, false);
        } else {
            canvasView.fitBackground();
            canvasController.refresh();
            // This branch needs currentEffect to be set, since its state is restored here.
            canvasController.restore(currentEffect.getState());
        }
        if (editMode == 7) {
            canvasView.getStickerLayout().getStickerView().deselect();
        }
        onBackgroundReady();
    }

    private void addLayer(String source, String id, Matrix matrix, boolean center) {
        LayerElement layer = new LayerElement();
        layer.path = source;
        ResourceItem res = resourceCache.get(id);
        // The layer type follows the resource: not cached gives 1, STATUS gives 2, and anything
        // else gives 0.
        if (res == null) {
            layer.type = 1;
        } else if (res.getState() == ResourceState.STATUS) {
            layer.type = 2;
        } else {
            layer.type = 0;
        }
        layer.resourceId = id;
        Bitmap bitmap = ILayer.loadBitmap(source);
        LayerGroup lun = new LayerGroup(layer, bitmap);
        lun.refresh();
        lun.setOrientation(1);
        // The insert index is taken before the layer joins the canvas. addLayer then places the
        // new layer at that index.
        int layerOrder = layerManager.getInsertIndex(layer.type);
        if (matrix != null) {
            lun.setMatrix(matrix);
            canvasView.addLayerKeepMatrix(lun);
        } else {
            canvasView.insertLayer(lun, center);
        }
        BasePanel panel = layerManager.addLayer(lun, layerOrder);
        layerManager.applyMode(lun, editMode);
        if (panel != null) {
            LayerAddOperation opt = LayerAddOperation.create(lun, panel.getLayerListener());
            cutoutResult.push(opt);
            updateUndoState();
        }
        bottomPanelPresenter.update(createEditRequest());
    }

    private void applyCutout(CutoutItem cutout, Matrix matrix, boolean center) {
        LayerElement layer = new LayerElement();
        layer.cutout = cutout;
        layer.type = 1;
        layer.resourceId = "";
        Bitmap bitmap = cutout.getResultBitmap();
        // Without a result bitmap nothing is added and no undo entry is made.
        if (bitmap == null)
            return;
        LayerGroup lun = new LayerGroup(layer, bitmap);
        lun.refresh();
        lun.setOrientation(1);
        int layerOrder = layerManager.getInsertIndex(layer.type);
        if (matrix != null) {
            lun.setMatrix(matrix);
            // An explicit matrix marks the element with layout mode 1 and keeps that placement,
            // instead of centring the layer.
            layer.layoutMode = 1;
            canvasView.addLayerKeepMatrix(lun);
        } else {
            canvasView.insertLayer(lun, center);
        }
        BasePanel panel = layerManager.addLayer(lun, layerOrder);
        layerManager.applyMode(lun, editMode);
        if (panel != null) {
            LayerAddOperation opt = LayerAddOperation.create(lun, panel.getLayerListener());
            cutoutResult.push(opt);
            updateUndoState();
        }
        bottomPanelPresenter.update(createEditRequest());
    }

    public void addCutout(CutoutItem cutout, boolean force) {
        if (force) {
            // Only the forced path checks the cutout. The other path hands it to loadBackground,
            // which runs only once.
            if (cutout == null || cutout.key == null) {
                ToastUtils2.show(activity, com.fennomex.camera.lite.R.string.none_cutout_result);
                return;
            }
            LayerElement layer = new LayerElement();
            layer.cutout = cutout;
            layer.resourceId = "";
            layer.type = 1;
            Bitmap bitmap = cutout.getResultBitmap();
            if (bitmap == null)
                return;
            LayerGroup lun = new LayerGroup(layer, bitmap);
            lun.refresh();
            lun.setOrientation(1);
            int layerOrder = layerManager.getInsertIndex(1);

            canvasView.addLayer(lun);

            BasePanel panel = layerManager.addLayer(lun, layerOrder);
            if (panel != null) {
                EditOperation cmd = EditOperation.createLayerNode(cutoutResult, lun, panel.getLayerListener(), 1);
                cutoutResult.push(cmd);
                updateUndoState();
            }
        } else {
            loadBackground(cutout);
        }
    }

    public void applyTextLayer(Bitmap bitmap, CustomTextInfo info, boolean newLayer) {
        if (newLayer) {
            addTextLayer(bitmap, info);
        } else {
            LayerListener ladd = createEditRequest();
            ILayer layer = layerManager.findLayer(ladd);
            // When no existing layer matches the captured state, an edit falls back to adding a
            // new text layer.
            if (layer == null) {
                addTextLayer(bitmap, info);
                return;
            }
            layer.updateState = 2;
            LayerElement lay = layer.getElement();
            lay.type = 3;
            lay.textInfo = info.getTextData();
            if (layer instanceof LayerGroup) {
                LayerGroup lun = (LayerGroup) layer;
                lun.setBitmap(bitmap);
                canvasView.updateLayer((ILayer) lun);
                AttachedLayer blp = lun.getAttachedLayer();
                if (blp != null) {
                    blp.getSource().setBitmap(bitmap);
                    // The attached layer's source gets the new bitmap while its own bitmap is
                    // cleared. The blur controller then updates it before the main layer.
                    blp.setBitmap((Bitmap) null);
                    blurController.update(blp);
                }
                blurController.update(lun);
                lun.refresh();
                canvasView.redraw();
            }
            // Kind 0 records an edit to an existing layer, while adding a new one records kind 1.
            EditOperation cmd = EditOperation.createLayerNode(cutoutResult, layer, ladd, 0);
            cutoutResult.push(cmd);
            updateUndoState();
        }
    }

    private void addTextLayer(Bitmap bitmap, CustomTextInfo info) {
        LayerElement layer = new LayerElement();
        layer.type = 3;
        layer.textInfo = info.getTextData();
        LayerGroup lun = new LayerGroup(layer, bitmap);
        lun.refresh();
        // Text layers use orientation 2, while image and cutout layers use 1.
        lun.setOrientation(2);

        int layerOrder = layerManager.getInsertIndex(3);
        canvasView.addLayer(lun);

        BasePanel panel = layerManager.addLayer(lun, layerOrder);
        if (panel != null) {
            EditOperation cmd = EditOperation.createLayerNode(cutoutResult, lun, panel.getLayerListener(), 1);
            cutoutResult.push(cmd);
            updateUndoState();
        }
    }

    public void onSaveResult(boolean isSuccess) {
        if (isSuccess) {
            if (bottomBar2 != null) {
                bottomBar2.onSaveSuccess();
            }
        } else {
            // On failure the listener is run once and dropped, so a second failure hides the
            // panels and exits instead.
            if (adLoadListener != null) {
                adLoadListener.onSaveOrSelectListener();
                adLoadListener = null;
            } else {
                hideAllPanels();
                exit(true);
            }
        }
    }
}
