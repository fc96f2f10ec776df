package com.fennomex.camera.lite.cutout.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lib.camera.lite.business.BusinessManager;
import com.camera.lite.business.filter.Filter;
import com.camera.lite.business.filter.FilterManager;
import com.lib.camera.lite.business.view.EffectRepository;
import com.okdownload.DownloadInfo;
import com.belsaren.quanodor.free.community.bean.CommunityContent;
import com.belsaren.quanodor.free.helper.TemplateTrackHelper;
import com.belsaren.quanodor.free.resource.database.ResourceLockHelper;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.fennomex.camera.account.UserRightsManager;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.reuse.FilterItem;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.utils.ToastUtils2;
import defPackage.BitmapCallback;
import defPackage.BubbleEditText;
import defPackage.CutoutEditCanvasView;
import defPackage.LoadingOverlayView;
import defPackage.LoadingView;
import defPackage.RemakePreviewPanel;

import quanodor.AbstractEditPage;
import quanodor.AdjustPanelCallback;
import quanodor.BasePanel;
import quanodor.BaseTemplatePage;
import quanodor.BitmapSaver;
import quanodor.BlurController;
import quanodor.CutoutMenuProvider;
import quanodor.DownloadCallback;
import quanodor.DownloadHelper;
import quanodor.EditRendererBean;
import quanodor.EditTabPresenter;
import quanodor.EditorPresenter;
import quanodor.EffectBean;
import quanodor.FilterCartoonPanel;
import quanodor.FilterPanelListener;
import quanodor.ItemView;
import quanodor.LayerActionListener;
import quanodor.LayerListener;
import quanodor.MenuItemClickListener;
import quanodor.NetworkUtils;
import quanodor.OptionItemView;
import quanodor.SaveFlags;
import quanodor.StickerHistoryRecorder;
import quanodor.StickerItem;
import quanodor.StickerLayerCollector;
import quanodor.StickerLayerManager;
import quanodor.StickerLayerManager2;
import quanodor.StickerTemplateHelper;
import quanodor.TemplateDownloadHelper;
import quanodor.UndoRedoHistory;

/**
 * Cutout editing page. It wires the edit tabs, the filter and adjust panels, layer selection and
 * community template downloads to the cutout canvas.
 */
public class CutoutEditPage extends AbstractEditPage<BaseTemplatePage> {

    public interface OnTemplateApplyListener {
        void onTemplateApply(boolean applied);
    }

    private Mission mission;

    private RemakePreviewPanel previewPanel;

    EditorPresenter canvasController;

    CutoutEditCanvasView canvasView;
    CutoutMenuProvider cutoutSource;

    private EditTabPresenter bottomPanelPresenter;
    StickerLayerManager layerManager;

    private BubbleEditText cutoutTool;

    private FrameLayout editContainer;
    private TextView actionText;

    private LottieAnimationView lottieAnimationView;

    private BlurController blurController;

    private String currentPath;

    /**
     * Unsaved-changes flag for the page.
     */
    private boolean dirty;

    private Handler mainHandler;

    private StickerLayerManager2 bitmapOperator;

    private StickerItem layerInfo;

    /**
     * Loads and applies the downloaded template. Its progress goes to blendCallback.
     */
    private TemplateDownloadHelper sessionRequest;

    private TemplateDownloadHelper.DownloadListener blendCallback;

    private StickerLayerCollector editorController;

    private DownloadHelper exportTask;

    private ItemView currentEffect;

    private final int sourceType;

    final int pageType;

    private int pageState;

    private int tabPosition;

    private View rootView;

    LoadingView loadingView;

    String adPlacementId;

    String adRequestId;

    private BitmapCallback bitmapCallback;

    Activity activity;

    UndoRedoHistory cutoutResult;

    private BusinessManager businessManager;

    private StickerHistoryRecorder adjustManager;

    private void initEditTabs() {
        currentEffect = new OptionItemView(cutoutSource.getBackgroundItem());
        editorController.putLayerInfo(currentEffect);
        registerListeners();
        MenuItemClickListener itemHandler = new MenuItemClickListener() {
            @Override
            public void onItemClick(ItemView itemView) {
                if (itemView != null) {
                    String tabType = null;
                    String trackEventName = null;
                    switch (itemView.getOption().id) {
                        case 22006:
                            trackEventName = "template_edit_click_bg";
                            tabType = "background";
                            break;
                        case 22007:
                            tabType = "blur";
                            trackEventName = "template_edit_click_blur";
                            break;
                        case 22008:
                            tabType = "eraser";
                            break;
                        case 22009:
                            tabType = "save";
                            break;
                        case 22010:
                            tabType = "blend";
                            trackEventName = "template_edit_click_enhance";
                            break;
                        case 22011:
                            tabType = "sort_up";
                            break;
                        case 22012:
                            tabType = "sort_down";
                            break;
                        case 22013:
                            tabType = "overlay";
                            trackEventName = "template_edit_click_blend";
                            break;
                        case 22018:
                            tabType = "effect";
                            trackEventName = "template_edit_click_effects";
                            break;
                        case 22019:
                            tabType = "template";
                            trackEventName = "template_edit_click_template";
                            break;
                        case 22021:
                            tabType = "filter";
                            trackEventName = "template_edit_click_filter";
                            break;
                        case 22022:
                            tabType = "adjust";
                            trackEventName = "template_edit_click_adjust";
                            break;
                        case 22024:
                            tabType = "mask";
                            trackEventName = "template_edit_click_mask";
                            break;
                        case 22025:
                            tabType = "watermark";
                            trackEventName = "template_edit_click_watermark";
                            break;
                        case 22026:
                            tabType = "copy";
                            break;
                    }
                    // Only recognised tabs are reported. Eraser, save, sort and copy are reported
                    // but have no template tracking event.
                    if (tabType != null) {
                        // Layer type for reporting: 21100 means the whole picture, 21101 the
                        // background, and anything else is derived from the handled layer. The
                        // same mapping is repeated in the panel callbacks.
                        LayerListener request = createEditRequest();
                        String layerType;
                        if (request.id == 21100) {
                            layerType = "all";
                        } else if (request.id == 21101) {
                            layerType = "background";
                        } else {
                            layerType = getLayerStatType(canvasView.getHandingLayer());
                        }
                        reportEvent("cutout_edit_function", layerType, "tab_edit", tabType);
                    }
                    if (trackEventName != null) {
                        TemplateTrackHelper.track(trackEventName);
                    }
                }
                // Runs for every click, including a null item or an unrecognised id, after any
                // reporting.
                onMenuItemClicked(itemView);
            }

            @Override
            public boolean isConsumed() {
                // Returning false lets the click continue past this handler.
                return false;
            }
        };
        // Handler keys match option ids: 22021 is the filter tab and 22022 the adjust tab, as in
        // the switch above.
        cutoutSource.putHandler(21001, itemHandler);
        FilterPanelListener filterListener = new FilterPanelListener() {
            private Filter filter;
            private EffectBean effect;

            private float intensity = 0.7f;

            // Tab of the last locked item: 0 filters, 1 cartoons, -1 none yet.
            private int tabIndex = -1;

            private String resourceId;

            private BasePanel basePanel;

            @Override
            public FilterItem getCurrentItem() {
                // Reset to the 0.7 default first, so a layer without a saved filter does not
                // inherit the previous layer's strength. Only a stored filter (type 0) brings back
                // its own intensity.
                intensity = 0.7f;
                int selectedType = createEditRequest().id;
                FilterItem items = null;
                // 21101: background layer, 21102: background mask, otherwise the handled layer
                if (selectedType != 21101) {
                    if (selectedType != 21102) {
                        ILayer cutLayer = canvasView.getHandingLayer();
                        if (cutLayer != null) {
                            items = cutLayer.getTarget().filterItem;
                        }
                    } else {
                        ILayer cutLayer = canvasView.getStickerView().getBackgroundLayerMask();
                        if (cutLayer != null) {
                            items = cutLayer.getTarget().filterItem;
                        }
                    }
                } else {
                    items = canvasView.getBackgroundLayerElement().filterItem;
                }

                if (items != null) {
                    // Type 0 is a filter and anything else is an effect, matching the type values
                    // that save() writes.
                    if (items.type == 0) {
                        filter = FilterManager.INSTANCE.findFilter(items.id);
                        intensity = items.intensity;
                    } else {
                        effect = EffectRepository.findEffect(activity, items.id);
                    }

                }
                return items;
            }

            @Override
            public void onFilterSelected(Filter filter) {
                // The same filter instance is ignored, so reselecting the current item does not
                // re-render. Clearing effect afterwards keeps a filter and an effect from both
                // being pending.
                if (filter != null && this.filter != filter) {
                    setEditLocked(true);
                    this.filter = filter;

                    ILayer layer = canvasView.getHandingLayer();
                    LayerListener itle = createEditRequest();
                    canvasView.applyFilterToLayer(layer, filter, intensity, itle);
                    this.effect = null;
                }
            }

            @Override
            public boolean onEffectSelected(EffectBean bean) {
                if (bean != null && this.effect != bean) {
                    setEditLocked(true);

                    ILayer layer = canvasView.getHandingLayer();
                    // The check runs only once per opening and needs a layer. With no handled
                    // layer the value stays 0, the effect is still applied and the check is
                    // retried on the next selection.
                    if (cartoonSupport == 0 && layer != null) {
                        if (BitmapSaver.isUnsupported(layer.getMaskBitmap())) {
                            cartoonSupport = -1;
                        } else {
                            cartoonSupport = 1;
                        }
                    }

                    if (cartoonSupport == -1) {
                        ToastUtils2.show(activity, R.string.not_supported_cartoon_filter);
                        return false;
                    }

                    this.effect = bean;
                    LayerListener s = createEditRequest();
                    canvasView.applyEffectToLayer(layer, bean, s);
                    this.filter = null;
                    return true;
                }
                return false;
            }

            // Cartoon support of the handled layer's mask, cached while the panel is open: 0 not
            // checked yet, 1 supported, -1 unsupported. onOpen resets it to 0, so the check runs
            // again on each opening.
            private int cartoonSupport = 0;

            @Override
            public void onIntensityChanged(int intensity) {
                // The panel reports 0..100 and the canvas takes 0..1, so a slider value of 70
                // becomes 0.7f.
                this.intensity = intensity / 100.0f;
                ILayer layer = canvasView.getHandingLayer();
                LayerListener itle = createEditRequest();
                canvasView.applyFilterToLayer(layer, filter, this.intensity, itle);
            }

            private SaveFlags.OnSaveOrSelectListener saveListener = new SaveFlags.OnSaveOrSelectListener() {
                @Override
                public void onSaveOrSelectListener() {
                    if (resourceId != null) {
                        // The resource is locked only when a resourceId was recorded by
                        // onLockedItemSelected and the user lacks the right.
                        if (!UserRightsManager.hasRight()) {
                            ResourceLockHelper.lockResource(String.valueOf(resourceId));
                        }
                    }
                    // Only the filter/cartoon panel is refreshed, after a 200 ms delay on the main
                    // handler. tabIndex 0 refreshes filters, 1 refreshes cartoons, and any other
                    // value does nothing.
                    if (basePanel instanceof FilterCartoonPanel) {
                        mainHandler.postDelayed(() -> applyMode(), 200L);
                    }
                }

                private void applyMode() {
                    if (tabIndex == 0) {
                        ((FilterCartoonPanel) basePanel).refreshFilters();
                    } else if (tabIndex == 1) {
                        ((FilterCartoonPanel) basePanel).refreshCartoons();
                    }
                }
            };

            @Override
            public void onLockedItemSelected(int bundleType, String s, BasePanel basePanel) {
                if (s == null || basePanel == null) return;
                adPlacementId = s;
                // The ad request id depends on tabIndex before it is overwritten with bundleType
                // below, so it reflects the previously recorded tab. Before any locked item,
                // tabIndex is -1 and adRequestId is left unchanged.
                if (tabIndex == 0) {
                    adRequestId = "filter_cutout";
                } else if (tabIndex == 1) {
                    adRequestId = "cartoon_cutout";
                }
                tabIndex = bundleType;
                this.basePanel = basePanel;
                this.resourceId = s;
                showUnlockDialog(saveListener);
            }

            @Override
            public void onPanelHidden() {
            }

            @Override
            public void onOpen() {
                // Support is re-checked per opening because the handled layer may have changed
                // since the last one.
                cartoonSupport = 0;
                blurController.setup(createEditRequest(), canvasView, loadingView, layerManager);
                blurController.reset();
                // The states are captured after blurController is set up, for the option selected
                // at the moment the panel opens.
                layerManager.captureStates(createEditRequest());
            }

            @Override
            public void close() {
                LayerListener request = createEditRequest();
                String layerType;
                if (request.id == 21100) {
                    layerType = "all";
                } else if (request.id == 21101) {
                    layerType = "background";
                } else {
                    layerType = getLayerStatType(canvasView.getHandingLayer());
                }
                String filterInfo = filter != null ? filter.name : "0";
                reportEventWithExtra("cutout_edit_function", layerType,
                        "tab_filter", filterInfo, "cancel");
                canvasView.applyStyle(layerManager, request, 3);
                filter = null;
                effect = null;
                setEditLocked(false);
                setControlsVisible(true);
                canvasView.setEditMode(0);
                resetEditor();
            }

            @Override
            public void save() {
                LayerListener request = createEditRequest();
                String layerType;
                if (request.id == 21100) {
                    layerType = "all";
                } else if (request.id == 21101) {
                    layerType = "background";
                } else {
                    layerType = getLayerStatType(canvasView.getHandingLayer());
                }
                FilterItem filterInfo = new FilterItem();
                filterInfo.id = 0;
                // With neither a filter nor an effect chosen, the report uses the name "0" and the
                // stored item has id 0.
                String name = "0";
                // A filter wins over an effect. The selection callbacks already null out the other
                // one, so at most one is normally set.
                if (filter != null) {
                    name = filter.name;
                    filterInfo.type = 0;
                    filterInfo.id = filter.id;
                    filterInfo.intensity = intensity;
                } else if (effect != null) {
                    name = effect.name;
                    filterInfo.type = 1;
                    filterInfo.id = effect.id;
                }

                reportEventWithExtra("cutout_edit_function", layerType,
                        "tab_filter", name, "apply");

                LayerListener itle = createEditRequest();
                // The page-level filter state is updated only when the whole picture (21100) or
                // the background (21101) is selected. Single layers keep their filter on the
                // layer.
                if (itle != null && (itle.id == 21101 ||
                        itle.id == 21100)) {
                    editState.filterItem = filterInfo;
                }
                blurController.applyFilter(cutoutResult, editState.getSnapshot(),
                        filterInfo, editState.transform, () -> {
                            filter = null;
                            effect = null;
                            setEditLocked(false);
                            enterEraserMode();
                            setControlsVisible(true);
                            canvasView.setEditMode(0);
                            resetEditor();
                        });
            }
        };
        cutoutSource.putHandler(22021, filterListener);
        AdjustPanelCallback changeListener = new AdjustPanelCallback() {
            private String adjustKey = "brightness";

            private boolean ignoreChange;

            private boolean changed = false;

            @Override
            public void onOpen() {
                // Each opening starts from brightness and takes a fresh snapshot of the selected
                // layers' state before any change.
                adjustKey = "brightness";
                LayerListener request = createEditRequest();
                layerManager.captureStates(request);
                changed = false;
            }

            @Override
            public void onAdjustTypeSelected(LayerListener option) {
                switch (option.id) {
                    case 22001:
                        adjustKey = "brightness";
                        break;
                    case 22002:
                        adjustKey = "contrast";
                        break;
                    case 22003:
                        adjustKey = "saturation";
                        break;
                    case 22004:
                        adjustKey = "opacity";
                        break;
                    case 12032:
                        adjustKey = "sharpen";
                        break;
                    case 12033:
                        adjustKey = "temperature";
                        break;
                    case 12034:
                        adjustKey = "hue";
                        break;
                    case 12035:
                        adjustKey = "highlights";
                        break;
                    case 12036:
                        adjustKey = "shadow";
                        break;
                }
                // adjustKey starts as "brightness" and is only ever assigned non-null values, so
                // this always passes. An unknown option id keeps the previous key, and the event
                // reports that key.
                if (adjustKey != null) {
                    LayerListener request = createEditRequest();
                    String layerType;
                    if (request.id == 21100) {
                        layerType = "all";
                    } else if (request.id == 21101) {
                        layerType = "background";
                    } else {
                        layerType = getLayerStatType(canvasView.getHandingLayer());
                    }
                    reportEvent("cutout_edit_function", layerType, "tab_adjust", adjustKey);
                }
            }

            @Override
            public void onParamsChanged(EditRendererBean params) {
                if (ignoreChange) return;

                setEditLocked(true);

                canvasView.setEditMode(2);
                // A zoomed sticker view is first reset to scale 1. The params are applied only in
                // the reset callback, after prepareSave, so the adjustment is rendered at the
                // unscaled size.
                if (canvasView.getStickerLayout().getStickerView().getScale() != 1) {
                    canvasView.resetScale(() -> {
                        prepareSave();
                        canvasView.setEditRendererBean(params);
                        canvasView.refreshStickers();
                    });
                } else {
                    canvasView.setEditRendererBean(params);
                }
                // Tells recordLayerChange on save whether anything was adjusted since onOpen
                // cleared the flag.
                changed = true;
            }

            @Override
            public EditRendererBean getParams() {
                return canvasView.getEditRendererBean().copy();
            }

            @Override
            public void close() {
                // While the layer is refreshed or recorded, ignoreChange keeps any params pushed
                // back through onParamsChanged from re-locking the editor or marking the
                // adjustment as changed.
                ignoreChange = true;
                adjustManager.refreshLayer(canvasView, layerManager, createEditRequest());
                setEditLocked(false);
                canvasView.setEditMode(0);
                ignoreChange = false;

                LayerListener itle = createEditRequest();
                String layerType;
                if (itle.id == 21100) {
                    layerType = "all";
                } else if (itle.id == 21101) {
                    layerType = "background";
                } else {
                    layerType = getLayerStatType(canvasView.getHandingLayer());
                }
                reportEventWithExtra("cutout_edit_function", layerType,
                        "tab_adjust", adjustKey, "cancel");

                setControlsVisible(true);
                canvasView.setEditMode(0);
                resetEditor();
            }

            @Override
            public void save() {
                ignoreChange = true;
                boolean canDraw = adjustManager.recordLayerChange(cutoutResult, canvasView, layerManager, createEditRequest(), editState.getSnapshot(), editState.transform, changed
                );
                // Eraser mode is entered only when recordLayerChange reports true.
                if (canDraw) {
                    enterEraserMode();
                }
                setEditLocked(false);
                ignoreChange = false;
                canvasView.setEditMode(0);

                LayerListener request = createEditRequest();
                String layerType;
                if (request.id == 21100) {
                    layerType = "all";
                } else if (request.id == 21101) {
                    layerType = "background";
                } else {
                    layerType = getLayerStatType(canvasView.getHandingLayer());
                }
                reportEventWithExtra("cutout_edit_function", layerType,
                        "tab_adjust", adjustKey, "apply");

                setControlsVisible(true);
                canvasView.setEditMode(0);
                resetEditor();
            }
        };
        cutoutSource.putHandler(22022, changeListener);
        bottomPanelPresenter = cutoutSource.getEditTab();
        bottomPanelPresenter.setItemClickListener(itemHandler);

        canvasController = cutoutSource.getCutTab();
        LayerListener allOption = cutoutSource.getAllItem();
        final ItemView all = new OptionItemView(allOption);
        editorController.putLayerInfo(all);
        canvasController.setLayerCollector(editorController);
        layerManager.setCallback(canvasController);
        layerManager.setStickerLayout(canvasView);
        canvasController.setEditTab(bottomPanelPresenter);
        canvasController.setLayerActionListener(new LayerActionListener() {
            @Override
            public void onLayerSelected(LayerListener option) {
                ILayer layer = null;
                switch (option.id) {
                    case 21100:
                        canvasView.getStickerLayout().getStickerView().clearSelection();
                        reportEvent("cutout_edit_function", "all", "tab", null);
                        break;
                    case 21101:
                        canvasView.resetStickerView();
                        reportEvent("cutout_edit_function", "background", "tab", null);
                        break;
                    default:
                        // Any id other than 21100 or 21101 is looked up as a layer. A layer that
                        // cannot be found is still passed on to setHandlingLayer.
                        layer = layerManager.findLayerByOption(option);
                        canvasView.getStickerLayout().setHandlingLayer(layer);
                        reportEvent("cutout_edit_function", "forground", "tab", null);
                        break;
                }
                // Runs after the selection changes, so the bottom tabs are rebuilt for the newly
                // selected layer or mode.
                bottomPanelPresenter.update(createEditRequest());
            }

            @Override
            public void onAddClicked(LayerListener option) {
                switch (option.id) {
                    case 23103:
                        addCutout();
                        reportEvent("cutout_edit_function", "add", "cutout", null);
                        break;
                    case 23105:
                        addSticker(false, 1);
                        reportEvent("cutout_edit_function", "add", "sticker", null);
                        break;
                    case 23104:
                        addImage();
                        reportEvent("cutout_edit_function", "add", "image", null);
                        break;
                    case 23107:
                        addText();
                        reportEvent("cutout_edit_function", "add", "text", null);
                        break;
                    case 23106:
                        addStatus(false);
                        reportEvent("cutout_edit_function", "add", "status", null);
                        break;
                }


            }
        });

        // The view is created only after the collector, callbacks, edit tab and listener are all
        // wired to the controller.
        editContainer.addView(canvasController.createView(LayoutInflater.from(activity)));
    }

    /**
     * Created lazily and then reused, so cancelDownload acts on the same helper that started the
     * download.
     */
    public DownloadHelper getLoadingDialog() {
        if (exportTask == null) {
            exportTask = new DownloadHelper();
        }
        return exportTask;
    }

    private boolean exporting;

    boolean ready;

    private void downloadCommunityContent(CommunityContent content) {
        final LoadingOverlayView dialog = getLoadingOverlay();
        if (dialog != null) {
            dialog.showRendering();
            dialog.setCancelListener(v -> onDialogCancel(dialog, v));
        }
        // While ready is true, a cancel from the overlay is ignored. It becomes true when the file
        // arrives and returns to false if the template then fails to load, so cancel works again.
        ready = false;
        // The current template id is passed when there is one, otherwise null.
        getLoadingDialog().download(activity, content, currentTemplate != null ? currentTemplate.id : null, new DownloadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(DownloadInfo task) {
                showDownloadError();
            }


            @Override
            public void onSuccess(String path) {
                ready = true;
                sessionRequest.loadTemplate(path, false, s -> {
                    layerInfo = StickerTemplateHelper.loadTemplate(s);
                    layerInfo.setContent(content);
                    // The listener is set after prepare and before start, so blendCallback
                    // receives every event of this session.
                    sessionRequest.prepare(activity, layerInfo);
                    sessionRequest.setDownloadListener(blendCallback);
                    sessionRequest.start(activity);
                    return null;
                }, () -> {
                    ready = false;
                    showDownloadError();
                    return null;
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    private void onDialogCancel(final LoadingOverlayView dialog, View view) {
        // Once the download has finished and template loading has begun, cancelling is not
        // allowed.
        if (ready) return;
        dialog.hideRendering();
        getLoadingDialog().cancelDownload();
        if (bitmapCallback != null) {
            // The adapter is notified so the list can reflect that the content was not applied.
            bitmapCallback.notifyAdapter();
        }
    }

    private void showDownloadError() {
        final LoadingOverlayView dialog = getLoadingOverlay();
        if (dialog != null) {
            dialog.post(() -> dismissDialog(dialog));
        }
        if (bitmapCallback != null) {
            bitmapCallback.notifyAdapter();
        }
        // The message depends on connectivity: a connected device gets the generic download
        // failure, otherwise the no-network message.
        if (NetworkUtils.isConnected(activity)) {
            ToastUtils2.show(activity, R.string.store_download_fail);
        } else {
            ToastUtils2.show(activity, R.string.no_network);
        }
    }

    private static void dismissDialog(LoadingOverlayView dialog) {
        dialog.hideRendering();
    }
}
