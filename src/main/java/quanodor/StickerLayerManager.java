/*
 * Tracks the layers on a cutout editing canvas and the menu panel registered for each one, builds
 * the option menu for the selected layer, and adds layers made from bitmaps, files and template
 * sticker props. Each new layer gets an order value from getNextOrder and is registered through
 * registerLayerItem, which maps it to a LayerPanel in stickerItems and evicts any other layer
 * holding an option of the same type. Before an edit, captureStates copies layer states into a
 * backup map. Edit states stored through putEditState or saveLayerState are later applied or
 * reverted by applyLayerState, either for the selected layer or for every type-1 layer on a
 * background task. Several methods read the canvas stored by setStickerLayout rather than the one
 * passed in, so setStickerLayout has to be called first.
 */
package quanodor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import bolts.Task;

import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.reuse.StickerProp;
import com.fennomex.camera.lite.sticker.layer.BitmapLayer;
import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;

import defPackage.CutoutEditCanvasView;
import defPackage.CutoutItem;
import defPackage.LoadingIndicator;
import defPackage.SimplifyPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps per-layer panels and state snapshots for one editing canvas; all the maps use the ILayer
 * instances as keys.
 */
public class StickerLayerManager {
    private CutoutEditCanvasView stickerLayout;
    /**
     * Registered layers and their panels; registerLayerItem and addStickerItem remove any layer
     * whose option has the same type before they put a new entry, so an option type maps to at
     * most one layer.
     */
    private Map<ILayer, BasePanel> stickerItems = new HashMap<>();
    private EditorPresenter callback;
    /**
     * Snapshots taken by captureStates; null until the first capture and again after
     * releaseStates.
     */
    private Map<ILayer, BackgroundLayerElement> backupStates;
    /**
     * Pending states per layer, read by applyLayerState; created on the first putEditState and
     * dropped entirely by clearEditStates.
     */
    private Map<ILayer, BackgroundLayerElement> editStates;
    /**
     * Copy of the canvas background element; captureStates sets it only for option types 21100 and
     * 21101 and resets it to null otherwise.
     */
    private BackgroundLayerElement backgroundState = null;
    private CutoutMenuProvider optionProvider;
    private StickerLayerCollector listener;


    /**
     * The provider supplies the preset option menus and the config store that history nodes are
     * pushed to.
     */
    public StickerLayerManager(CutoutMenuProvider optionProvider) {
        this.optionProvider = optionProvider;
    }

    /**
     * Scans the canvas's full layer list and returns, in canvas order, only the non-flippable
     * layers whose target type is 1.
     */
    public List<ILayer> getStickerLayers() {
        List<ILayer> iLayers = stickerLayout.getLayersList();
        List<ILayer> list = new ArrayList<>();
        for (ILayer layer : iLayers) {
            if (!layer.isFlippable() && layer.getTarget().type == 1) {
                list.add(layer);
            }
        }
        return list;
    }

    public void setListener(StickerLayerCollector listener) {
        this.listener = listener;
    }

    public BackgroundLayerElement getBackgroundState() {
        return backgroundState;
    }

    /**
     * Returns null both before any capture and for a layer that was not captured.
     */
    public BackgroundLayerElement getBackupState(ILayer layer) {
        if (backupStates == null) {
            return null;
        }
        return backupStates.get(layer);
    }

    public void putEditState(ILayer layer, BackgroundLayerElement state) {
        if (editStates == null) {
            editStates = new HashMap<>();
        }
        editStates.put(layer, state);
    }

    /**
     * Discards the whole map rather than emptying it, so after this call getEditState and
     * applyLayerState treat every layer as having no pending state.
     */
    public void clearEditStates() {
        editStates = null;
    }

    public BackgroundLayerElement getEditState(ILayer target) {
        if (editStates == null) {
            return null;
        }
        return editStates.get(target);
    }

    /**
     * Acts only on the layer the canvas currently has selected; with no selection nothing happens.
     */
    public void applyHandingLayer(boolean process, CutoutEditCanvasView stickerLayout, LayerController controller) {
        ILayer current = stickerLayout.getHandingLayer();
        if (current == null) {
            return;
        }
        applyLayerState(current, process, controller);
    }

    /**
     * Only resId 7 stores a snapshot; the copy is independent of later changes to the live target,
     * so it can serve as the edit state applyLayerState uses.
     */
    public void saveLayerState(ILayer selected, int resId) {
        if (resId == 7 && selected != null) {
            putEditState(selected, selected.getTarget().copy());
        }
    }

    /**
     * The loading indicator starts on the calling thread, every layer is processed on a bolts
     * background thread, and the continuation runs on the UI thread. Because continueWith runs
     * whether or not the background work failed, the loading always finishes and the panel is
     * refreshed either way.
     */
    public void applyInBackground(final boolean process, final CutoutEditCanvasView stickerLayout, final LayerController controller, final LoadingIndicator loading,
                                  final SimplifyPanel panel) {
        loading.start();
        Task.callInBackground(() -> {
            applyAllLayers(stickerLayout, process, controller);

            return null;
        }).continueWith(task -> {
            loading.finish();
            if (panel != null) {
                panel.refreshAdapter();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Only layers whose target type is 1 are processed; a null or empty layer list returns at
     * once.
     */
    private Object applyAllLayers(CutoutEditCanvasView stickerLayout, boolean process, LayerController controller) throws Exception {
        List<ILayer> iLayers = stickerLayout.getLayersList();
        if (iLayers == null || iLayers.size() == 0) {
            return null;
        }
        for (ILayer layer : iLayers) {
            if (layer.getTarget().type == 1) {
                applyLayerState(layer, process, controller);
            }
        }
        return null;
    }

    /**
     * Applies or reverts the pending edit state of one layer; layers without an edit state are
     * left untouched.
     */
    private void applyLayerState(ILayer layer, boolean process, LayerController controller) {
        if (editStates == null) {
            return;
        }
        BackgroundLayerElement editState = editStates.get(layer);
        if (editState == null) {
            return;
        }
        //render the bitmap of state
        if (editState.bitmap == null) {
            editState.bitmap = editState.getBitmap();
        }

        Bitmap bitmap = editState.bitmap;

        if (bitmap == null) {
            return;
        }
        // When process is true the controller transfers color from the state's bitmap onto the
        // layer, a LayerGroup saves its new bitmap, and the resulting blend is copied back into
        // the edit state so the state matches the layer.
        if (process) {
            controller.transferColorFromBitmap(layer, bitmap, stickerLayout);
            if (layer instanceof LayerGroup) {
                ((LayerGroup) layer).saveBitmap();
            }
            editState.blend = layer.getTarget().blend.copy();
        } else {
            layer.getTarget().bounds = editState.bounds;
            layer.onBitmapSet(bitmap);
            layer.getTarget().blend = null;
            editState.blend = null;
        }
        // The layer is always handed to the stored canvas's addLayer at the end, on both the apply
        // and the revert path.
        stickerLayout.addLayer(layer);
    }


    /**
     * Every call starts from an empty backup map. Option types 21100 and 21101 snapshot the
     * background element, the background mask and every layer together with each LayerGroup's mask
     * layer; any other type snapshots only the selected layer.
     */
    public void captureStates(LayerListener currentOption) {
        if (backupStates == null) {
            backupStates = new HashMap<>();
        }
        backupStates.clear();
        backgroundState = null;
        if (currentOption.type == 21100 ||
                currentOption.type == 21101) {

            backgroundState = stickerLayout.getStickerView().getBackgroundLayerElement().copy();
            ILayer maskLayer = stickerLayout.getStickerView().getBackgroundLayerMask();
            captureState(maskLayer);
            List<ILayer> iLayers = stickerLayout.getLayersList();
            for (ILayer layer : iLayers) {
                captureState(layer);
                if (layer instanceof LayerGroup) {
                    maskLayer = ((LayerGroup) layer).getMaskLayer();
                    captureState(maskLayer);
                }
            }

        } else {
            ILayer current = stickerLayout.getHandingLayer();
            captureState(current);
        }
    }

    /**
     * Null layers, such as a missing mask or no selection, are skipped. The stored value is a
     * copy, so later edits to the layer do not change the backup.
     */
    private void captureState(ILayer layer) {
        if (layer == null) {
            return;
        }
        BackgroundLayerElement oldState = layer.getTarget().copy();
        backupStates.put(layer, oldState);
    }


    public void releaseStates() {
        if (backupStates != null) {
            backupStates.clear();
            backupStates = null;
        }
    }

    public void setCallback(EditorPresenter callback) {
        this.callback = callback;
    }

    public void setStickerLayout(CutoutEditCanvasView stickerLayout) {
        this.stickerLayout = stickerLayout;
    }

    /**
     * Returns 0 when no canvas has been set or its layer list is null.
     */
    public int getLayerCount() {
        int count = 0;
        if (stickerLayout != null) {
            List<ILayer> iLayers = stickerLayout.getLayersList();
            if (iLayers != null) {
                count = iLayers.size();
            }
        }
        return count;
    }

    /**
     * The returned option is the panel's own cached object when the selected layer has one, so the
     * enabled flags set here persist on that panel. Otherwise a preset menu from the provider is
     * returned.
     */
    public LayerListener buildOptions(CutoutEditCanvasView stickerLayout, boolean preview) {
        ILayer currentLayer = stickerLayout.getHandingLayer();
        BasePanel item = getItem(currentLayer);
        LayerListener result;
        int posIndex = stickerLayout.getStickerView().indexOfLayer(currentLayer);
        int layerCount = stickerLayout.getStickerView().getStickerCount();
        if (item != null) {
            LayerListener cachedOption = item.getOption();
            result = cachedOption;
            cachedOption.flippable = currentLayer.isFlippable();
            BackgroundLayerElement layerState = currentLayer.getTarget();
            // For target type 1 the child list is rebuilt each time: the default items when both
            // the canvas element and the layer have flag 1, otherwise the edit items for the
            // option's type.
            if (layerState.type == 1) {
                BackgroundLayerElement maskState = stickerLayout.createBackgroundLayerElement("");
                cachedOption.children.clear();
                if (maskState.flag == 1 && layerState.flag == 1) {
                    optionProvider.addDefaultItems(cachedOption.children);
                } else {
                    optionProvider.addEditItems(cachedOption.children, cachedOption.type);
                }
            }
            if (cachedOption.children != null) {
                if (preview) {
                    // 22011 is enabled only for the layer at position 0 and 22012 only for the
                    // last one. For example, with 3 stickers a layer at index 2 enables 22012 and
                    // disables 22011.
                    for (LayerListener child : cachedOption.children) {
                        switch (child.type) {
                            case 22010:
                                //preview mode, forbidden delete
                                child.enabled = false;
                                break;
                            case 22011:
                                child.enabled = posIndex == 0;
                                break;
                            case 22012:
                                child.enabled = posIndex == layerCount - 1;
                                break;
                        }
                    }
                } else {
                    for (LayerListener child : cachedOption.children) {
                        switch (child.type) {
                            case 22010:
                                child.enabled = true;
                                break;
                            case 22011:
                                child.enabled = posIndex == 0;
                                break;
                            case 22012:
                                child.enabled = posIndex == layerCount - 1;
                                break;
                        }
                    }
                }

                // This pass runs after the preview and non-preview passes, so a mask layer in mode
                // 0 has 22010 turned back on even in preview. 22021 follows mask mode 0 directly.
                if (currentLayer instanceof MaskLayer) {
                    MaskLayer maskLayer = (MaskLayer) currentLayer;
                    for (LayerListener child : cachedOption.children) {
                        switch (child.type) {
                            case 22010:
                                if (maskLayer.getMaskMode() == 0) {
                                    child.enabled = true;
                                }
                                break;
                            case 22021:
                                child.enabled = maskLayer.getMaskMode() == 0;
                                break;
                        }
                    }
                }

            }
        } else {
            // With no panel for the selection, text-select mode uses the background menu and
            // disables 22010 only when exactly one sticker exists.
            if (stickerLayout.isTextSelectMode()) {
                result = optionProvider.getBackgroundItem();
                for (LayerListener child : result.children) {
                    switch (child.type) {
                        case 22010:
                            child.enabled = layerCount != 1;
                    }
                }
            } else {
                // In the general menu, 22007 is enabled only when there are no stickers and
                // preview is off. 22010 is disabled only in preview with exactly one sticker.
                result = optionProvider.getAllItem();
                for (LayerListener child : result.children) {
                    switch (child.type) {
                        case 22007:
                            child.enabled = layerCount == 0 && !preview;
                            break;
                        case 22010:
                            child.enabled = layerCount != 1 || !preview;
                    }
                }
            }
        }

        return result;
    }

    public Map<ILayer, BasePanel> getStickerItems() {
        return stickerItems;
    }

    /**
     * Searches registered layers only, not the whole canvas list, and returns the first match in
     * the map's iteration order.
     */
    public ILayer findLayerById(int id) {
        Set<ILayer> layers = stickerItems.keySet();
        for (ILayer layer : layers) {
            if (layer.getLayerId() == id) {
                return layer;
            }
        }
        return null;
    }

    /**
     * Each layer type has its own base value (unknown types fall back to type 1 with base 21150),
     * and type 6 always gets 21500 without scanning. For every registered layer of that type whose
     * option type is at or above the base, the result moves past it, so the result ends as the
     * larger of the base and the highest such option type plus one. For example, type 3 with
     * existing options 21200 and 21203 yields 21204 in either iteration order.
     */
    public int getNextOrder(int type) {
        int startIndex = 21150;
        switch (type) {
            case 0:
                startIndex = 21250;
                break;
            case 1:
                break;
            case 2:
                startIndex = 21300;
                break;
            case 3:
                startIndex = 21200;
                break;
            case 4:
                startIndex = 21400;
                break;
            case 5:
                startIndex = 21350;
                break;
            case 6:
                return 21500;
            case 7:
                startIndex = 21450;
                break;
            default:
                type = 1;
                break;
        }

        Set<ILayer> iLayers = stickerItems.keySet();
        for (ILayer layer : iLayers) {
            BackgroundLayerElement target = layer.getTarget();
            if (target == null || target.type != type) {
                continue;
            }
            int nextIndex = stickerItems.get(layer).getOption().type;
            if (nextIndex >= startIndex) {
                startIndex = nextIndex + 1;
            }
        }
        return startIndex;
    }


    public BasePanel getItem(ILayer selected) {
        if (selected == null) {
            return null;
        }
        return stickerItems.get(selected);
    }

    /**
     * Matches on option type, not on object identity, so any option with the same type finds the
     * layer currently registered under that type.
     */
    public ILayer findLayerByOption(LayerListener option) {
        if (option == null) {
            return null;
        }
        Set<ILayer> iLayers = stickerItems.keySet();
        for (ILayer layer : iLayers) {
            BasePanel item = stickerItems.get(layer);
            if (item != null) {
                LayerListener currentOption = item.getOption();
                if (currentOption != null && currentOption.type == option.type) {
                    return layer;
                }
            }
        }
        return null;
    }

    public BasePanel findItemByOption(LayerListener option) {
        Set<ILayer> iLayers = stickerItems.keySet();
        for (ILayer layer : iLayers) {
            BasePanel item = stickerItems.get(layer);
            if (item != null) {
                LayerListener currentOption = item.getOption();
                if (currentOption != null && currentOption.type == option.type) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The entry is found by the item's option type, so it removes whichever layer currently holds
     * an option of that type.
     */
    public void removeItem(BasePanel item) {
        if (item == null) {
            return;
        }
        LayerListener option = item.getOption();
        ILayer layer = findLayerByOption(option);
        stickerItems.remove(layer);
    }


    /**
     * The group becomes the sole holder of the provider's effects option. Neither the collector
     * nor the callback is told, unlike registerLayerItem.
     */
    public BasePanel addStickerItem(LayerGroup group) {
        LayerListener option = optionProvider.getEffectsItem();
        ILayer oldLayer = findLayerByOption(option);
        if (oldLayer != null) {
            stickerItems.remove(oldLayer);
        }
        LayerPanel layerItem = new LayerPanel(option);
        stickerItems.put(group, layerItem);
        return layerItem;
    }

    /**
     * Registers the layer and notifies the callback.
     */
    public BasePanel createItem(ILayer layer, int type) {
        return registerLayerItem(layer, type, true);
    }

    /**
     * Builds the layer's option and panel and makes this layer the holder of that option type,
     * replacing any previous holder. The collector always receives the new panel, while notify
     * only controls the callback.
     */
    public BasePanel registerLayerItem(ILayer layer, int type, boolean notify) {
        LayerListener option = new LayerListener(type);

        //set the type and hint of option
        if (type == 21102) {
            option = optionProvider.getMaskItem();
        } else if (type == 21500) {
            option.titleRes = R.string.effects;
        } else if (type >= 21450) {
            option.titleRes = R.string.mask;
        } else if (type >= 21400) {
            option.titleRes = R.string.local;
        } else if (type >= 21350) {
            option.titleRes = R.string.str_image;
        } else if (type >= 21300) {
            option.titleRes = com.ellevan.edit.R.string.status_title;
        } else if (type >= 21250) {
            option.titleRes = com.ellevan.edit.R.string.sticker;
        } else if (type >= 21200) {
            option.titleRes = com.ellevan.edit.R.string.edit_text;
        } else {
            option.titleRes = R.string.person;
        }
        option.flippable = layer.isFlippable();
        LayerPanel item = new LayerPanel(option);

        ILayer oldLayer = findLayerByOption(option);
        if (oldLayer != null) {
            stickerItems.remove(oldLayer);
        }
        stickerItems.put(layer, item);
        if (listener != null) {
            listener.putLayerInfo(item);
        }
        if (notify && callback != null) {
            callback.notifyChanged();
        }
        return item;
    }

    /**
     * Returns null when the item has no bitmap. The order is taken before the layer is registered,
     * so the new layer is not counted in its own order.
     */
    public LayerGroup addImageSticker(CutoutItem data) {
        if (data.bitmap == null) {
            return null;
        }
        BackgroundLayerElement state = new BackgroundLayerElement();
        state.type = 1;
        state.item = data;
        LayerGroup layer = new LayerGroup(state, data.bitmap);
        layer.saveBitmap();
        layer.setLayerKind(1);

        int order = getNextOrder(state.type);
        stickerLayout.addSticker(layer);

        createItem(layer, order);
        return layer;
    }

    /**
     * Loads the file at the sticker's path through BitmapLoader and passes the result to
     * addLoadedBitmap.
     */
    public void loadBitmapAsync(final StickerInfo data, final CutoutEditCanvasView stickerLayout, final int type, final OnAddListener listener) {

        BitmapLoader.loadBitmap(data.getFilePath(), bitmap -> addLoadedBitmap(stickerLayout, type, data, listener, bitmap));
    }

    /**
     * A null bitmap adds nothing and the listener is not called. Otherwise the layer is placed,
     * registered, recorded as one history step, and then listener.onAdd runs.
     */
    private void addLoadedBitmap(CutoutEditCanvasView stickerLayout, int type, StickerInfo data, OnAddListener listener, Bitmap bitmap) {
        if (bitmap != null) {
            ILayer current = stickerLayout.getHandingLayer();
            BackgroundLayerElement state = new BackgroundLayerElement();
            state.type = type;
            state.path = data.getFilePath();
            state.id = data.getId();
            LayerGroup layer = new LayerGroup(state, bitmap);
            layer.saveBitmap();
            layer.setLayerKind(1);

            int order = getNextOrder(type);
            //bind position and scale of current layer
            if (current != null) {
                BackgroundLayerElement currentState = current.getTarget();
                if (currentState != null && currentState.type == type) {
                    Matrix matrix = new Matrix(current.getMatrix());
                    matrix.postTranslate(20, 20);
                    layer.setMatrix(matrix);
                    stickerLayout.bringLayerToFront(layer);
                } else {
                    stickerLayout.addSticker(layer);
                }
            } else {
                stickerLayout.addSticker(layer);
            }

            BasePanel panel = createItem(layer, order);

            if (panel != null) {
                HistoryNode node = HistoryNode.createLayerNode(optionProvider.getConfigStore(), layer, panel.getOption(), 1);
                optionProvider.getConfigStore().pushHistory(node);
                listener.onAdd();
            }
        }
    }

    /**
     * Adds a layer with no file info at index -1 and pushes no history step.
     */
    public LayerGroup addBitmapLayer(CutoutEditCanvasView stickerLayout, int type, Bitmap bitmap) {
        return createLayer(null, null, stickerLayout, type, -1, false, bitmap, false);
    }

    public LayerGroup createLayer(StickerInfo data, Matrix matrix, CutoutEditCanvasView stickerLayout, int type, int index, boolean isRearLayer, Bitmap bitmap, boolean createNode) {
        BackgroundLayerElement state = new BackgroundLayerElement();
        state.type = type;
        if (data != null) {
            state.path = data.getFilePath();
            state.id = data.getId();
        }
        LayerGroup layer = new LayerGroup(state, bitmap);
        layer.saveBitmap();

        // Layer kind follows the type: 6 gives kind 3, 3 gives kind 2, 0 leaves the default, and
        // any other type gives kind 1.
        switch (type) {
            case 0:
                break;
            case 6:
                layer.setLayerKind(3);
                break;
            case 2:
                layer.setLayerKind(1);
                break;
            case 3:
                layer.setLayerKind(2);
                break;
            default:
                layer.setLayerKind(1);
                break;
        }


        int order = getNextOrder(type);
        //bind position and scale of current layer
        if (matrix != null) {
            layer.setMatrix(matrix);
            stickerLayout.addLayerAt(layer, index);
        } else {
            ILayer current = stickerLayout.getHandingLayer();
            if (current != null) {
                BackgroundLayerElement currentState = current.getTarget();
                if (currentState != null && currentState.type == type) {
                    Matrix cloned = new Matrix(current.getMatrix());
                    cloned.postTranslate(20, 20);
                    layer.setMatrix(cloned);
                    stickerLayout.bringLayerToFront(layer);
                } else {
                    stickerLayout.addSticker(layer);
                }
            } else {
                stickerLayout.addSticker(layer);

            }
        }
        BasePanel panel = createItem(layer, order);

        // A history node is pushed only when createNode is set and a panel was created.
        if (createNode && panel != null) {
            HistoryNode node = HistoryNode.createLayerNode(optionProvider.getConfigStore(), layer, panel.getOption(), 1);
            optionProvider.getConfigStore().pushHistory(node);
        }
        return layer;
    }

    /**
     * The prop's own bitmap is preferred and the material file is loaded only as a fallback;
     * without either, it returns null. The state is a copy of prop.sticker, so the template prop
     * itself is not changed.
     */
    public LayerGroup addPropLayer(StickerProp prop, Matrix matrix, CutoutEditCanvasView stickerLayout) {
        Bitmap bitmap = prop.bitmap;
        if (bitmap == null) {
            bitmap = LayerGroup.loadBitmap(prop.material.getFilePath());
        }

        if (bitmap == null) {
            return null;
        }

        BackgroundLayerElement state = prop.sticker.copy();
        LayerGroup layer = new LayerGroup(state, bitmap);

        int type = state.type;
        switch (type) {
            case 0:
                break;
            case 6:
                layer.setLayerKind(3);
                // Type 6 layers are also marked as background on their state.
                layer.getTarget().isBackground = true;
                break;
            case 2:
                layer.setLayerKind(1);
                break;
            case 3:
                layer.setLayerKind(2);
                break;
            default:
                layer.setLayerKind(1);
                break;
        }

        int order = getNextOrder(state.type);
        // The layer is inserted into the canvas here only when a matrix is given. It is registered
        // without notifying the callback.
        if (matrix != null) {
            layer.setMatrix(matrix);
            stickerLayout.addLayerAt(layer, -1);
        }
        registerLayerItem(layer, order, false);
        return layer;
    }

    /**
     * Skips props with neither a bitmap nor a file path. registerProp runs first so that
     * sticker.path is filled before addPropLayer copies the sticker state. Only the first entry of
     * masks becomes a sub-layer.
     */
    public void addStickerProp(StickerProp prop, Map<String, StickerInfo> stickerMap, CutoutEditCanvasView stickerLayout, StickerItem stickerItem) {
        if (prop.bitmap == null && TextUtils.isEmpty(prop.material.getFilePath())) {
            return;
        }

        registerProp(prop, stickerMap);

        Matrix matrix = computeMatrix(prop, stickerLayout, stickerItem);

        LayerGroup layer = addPropLayer(prop, matrix, stickerLayout);

        if (layer == null) {
            return;
        }

        if (prop.masks != null) {
            addSubLayer(layer, prop.masks.get(0), stickerLayout, stickerItem, stickerMap);
        }

        applyPropState(layer, prop);
    }

    /**
     * Maps a prop placed on a template canvas onto the current background bitmap, then appends the
     * canvas image matrix so the result is in view coordinates. The horizontal ratio is the
     * background width divided by the template width.
     */
    private Matrix computeMatrix(StickerProp prop, CutoutEditCanvasView stickerLayout, StickerItem stickerItem) {
        //transfer matrix for editor image
        Matrix transferMatrix = stickerLayout.getImageMatrix();
        Bitmap backgroundBitmap = stickerLayout.getBackgroundBitmap();
        float stickerScale = backgroundBitmap.getWidth() * 1.0f / stickerItem.unlockCondition.width;

        Matrix matrix = new Matrix(prop.matrix);

        if (stickerItem.position == 1) {
            float scaleY = backgroundBitmap.getHeight() * 1.0f / stickerItem.unlockCondition.height;
            // The per-axis path is used only for position 1 when the template and background
            // aspect ratios differ. Otherwise a uniform horizontal ratio scaled from the origin is
            // applied.
            if (stickerItem.unlockCondition.width * 1.0f / stickerItem.unlockCondition.height != backgroundBitmap.getWidth() * 1.0f / backgroundBitmap.getHeight()) {
                float[] src = new float[2];
                float[] dst = new float[2];
                float scale = (stickerScale + scaleY) * 1.0f / 2;
                // A type 6 prop is fitted to cover the background and centered. For example, a
                // 1000x2000 background and a 500x500 prop give scale max(2, 4) = 4, a shift of
                // (250, 750), and scaling about (500, 1000).
                if (prop.sticker.type == 6) {
                    scale = Math.max(backgroundBitmap.getWidth() * 1.0f / prop.width, backgroundBitmap.getHeight() * 1.0f / prop.height);
                    matrix.reset();
                    matrix.postTranslate((backgroundBitmap.getWidth() - prop.width) * 1.0f / 2, (backgroundBitmap.getHeight() - prop.height) * 1.0f / 2);
                    matrix.postScale(scale, scale, backgroundBitmap.getWidth() * 1.0f / 2, backgroundBitmap.getHeight() * 1.0f / 2);
                    matrix.postConcat(transferMatrix);
                    return matrix;
                } else {
                    // The prop's center is mapped through its matrix, scaled by the mean of both
                    // axis ratios around that point, then shifted so it lands where per-axis
                    // scaling would put it. With a 1000x1000 template, a 1000x2000 background and
                    // the center at (300, 400), the ratios are 1 and 2, the scale is 1.5, and the
                    // shift of (0, 400) puts the center at (300, 800).
                    src[0] = prop.width * 1.0f / 2;
                    src[1] = prop.height * 1.0f / 2;
                    matrix.mapPoints(dst, src);
                    matrix.postScale(scale, scale, dst[0], dst[1]);
                    matrix.postTranslate(dst[0] * (stickerScale - 1), dst[1] * (scaleY - 1));
                }
            } else {
                matrix.postScale(stickerScale, stickerScale);
            }
        } else {
            matrix.postScale(stickerScale, stickerScale);
        }
        matrix.postConcat(transferMatrix);
        return matrix;
    }

    /**
     * Does nothing when the prop has no material path or no bitmap can be obtained.
     */
    public void addSubLayer(LayerGroup groupLayer, StickerProp prop, CutoutEditCanvasView stickerLayout, StickerItem stickerItem, Map<String, StickerInfo> stickerMap) {
        if (TextUtils.isEmpty(prop.material.getFilePath())) {
            return;
        }

        registerProp(prop, stickerMap);

        Bitmap bitmap = prop.bitmap;

        if (bitmap == null) {
            bitmap = LayerGroup.loadBitmap(prop.material.getFilePath());
        }

        if (bitmap == null) {
            return;
        }

        BackgroundLayerElement state = prop.sticker.copy();

        // The mask is created by the group itself. Its filter is prepared before the matrix,
        // target and mode are set, and it is registered under an order from its own type without
        // notifying the callback.
        MaskLayer layer = groupLayer.addMask(bitmap);
        layer.prepareFilter();
        layer.setMatrix(computeMatrix(prop, stickerLayout, stickerItem));

        layer.setTarget(prop.sticker.copy());
        layer.setMode(prop.maskMode);

        int order = getNextOrder(state.type);
        registerLayerItem(layer, order, false);
        applyPropState(layer, prop);
    }

    /**
     * Mutates the prop: the material is stored in stickerMap under its id only when the id is
     * non-empty, and an empty sticker path is filled from the material path.
     */
    public void registerProp(StickerProp prop, Map<String, StickerInfo> stickerMap) {
        if (!TextUtils.isEmpty(prop.material.getId())) {
            stickerMap.put(prop.material.getId(), prop.material);
        }

        if (TextUtils.isEmpty(prop.sticker.path)) {
            prop.sticker.path = prop.material.getFilePath();
        }
    }

    /**
     * Each of blend, overlay, opacity and renderer settings is copied onto the layer only when the
     * prop has it, so missing ones keep the layer's current values. New renderer settings trigger
     * refresh on a mask layer or updateColorFilter on a group before the layer is handed to the
     * stored canvas.
     */
    public void applyPropState(ILayer layer, StickerProp prop) {
        if (prop.sticker.blend != null) {
            layer.getTarget().blend = prop.sticker.blend.copy();
        }
        if (prop.sticker.overlay != null) {
            layer.getTarget().overlay = prop.sticker.overlay.copy();
        }
        if (prop.sticker.opacity != null) {
            layer.getTarget().opacity = prop.sticker.opacity.copy();
        }

        if (prop.sticker.rendererBean != null) {
            layer.getTarget().rendererBean = prop.sticker.rendererBean.copy();
            //refresh if need
            if (layer instanceof MaskLayer) {
                ((MaskLayer) layer).refresh();
            } else if (layer instanceof LayerGroup) {
                ((LayerGroup) layer).updateColorFilter();
            }
        }
        stickerLayout.addLayer(layer);
    }

    /**
     * Requires a material path. The mask layer's mode is set before the prop's visual settings are
     * applied.
     */
    public void addMaskedSticker(StickerProp prop, Map<String, StickerInfo> stickerMap, CutoutEditCanvasView stickerLayout, StickerItem stickerItem) {
        if (TextUtils.isEmpty(prop.material.getFilePath())) {
            return;
        }

        registerProp(prop, stickerMap);

        if (TextUtils.isEmpty(prop.sticker.path)) {
            prop.sticker.path = prop.material.getFilePath();
        }

        MaskLayer layer = createMaskedLayer(prop, stickerItem, stickerLayout);

        if (layer == null) {
            return;
        }
        layer.setMode(prop.maskMode);

        applyPropState(layer, prop);
    }

    /**
     * The mask wraps a base layer showing the canvas background bitmap under the canvas image
     * matrix, while the sticker bitmap is placed with the computed template matrix. It is
     * registered under the fixed order 21102 (the provider's mask option, replacing any previous
     * holder) and installed as the sticker view's background mask.
     */
    public MaskLayer createMaskedLayer(StickerProp prop, StickerItem stickerItem, CutoutEditCanvasView stickerLayout) {
        Bitmap bitmap = LayerGroup.loadBitmap(prop.material.getFilePath());
        if (bitmap == null) {
            return null;
        }
        BackgroundLayerElement state = prop.sticker.copy();
        BitmapLayer baseLayer = new BitmapLayer(new BackgroundLayerElement(), stickerLayout.getBackgroundBitmap());
        baseLayer.setMatrix(stickerLayout.getImageMatrix());
        Matrix matrix = computeMatrix(prop, stickerLayout, stickerItem);
        MaskLayer layer = new MaskLayer(baseLayer, state, bitmap);
        layer.setMatrix(matrix);

        registerLayerItem(layer, 21102, false);

        stickerLayout.getStickerLayout().getStickerView().setBackgroundLayerMask(layer);
        return layer;
    }

    /**
     * Turns the enhance of every layer on (default tone, brightness and edge) or off, as one history
     * step through the controller; the loading shows while it runs, and the panel's switch is free
     * again afterwards.
     */
    public void enhance(boolean on, CutoutEditCanvasView canvasView, LayerController controller, android.app.Dialog loading, defPackage.SimplifyPanel panel) {
        if (loading != null) {
            loading.show();
        }
        // The controller is initialised with the canvas and this manager first. captureStates then
        // runs before the preview so the backups hold the pre-enhance states; which layers it
        // snapshots depends on the type of the provider's all-item option.
        controller.init(canvasView, this);
        captureStates(optionProvider.getAllItem());
        controller.previewEnhance(on ? new EnhanceParams() : null, optionProvider.getAllItem());
        controller.saveEnhance(optionProvider.getConfigStore(), optionProvider.getAllItem());
        if (loading != null) {
            loading.dismiss();
        }
        if (panel != null) {
            panel.setLoading(false);
        }
    }

    /** The layer shows this bitmap from now on. */
    public void setLayerBitmap(ILayer layer, Bitmap bitmap) {
        layer.onBitmapSet(bitmap);
    }

    /** After a layer is added, the canvas goes back to the page's edit mode (a CutoutEditCanvasView MODE_*). */
    public void applyMode(ILayer layer, int mode) {
        // Nothing happens when either the layer or the stored canvas is null.
        if (layer != null && stickerLayout != null) {
            stickerLayout.setEditMode(mode);
        }
    }

    /**
     * Swaps in a new bitmap and prepends a transform that fits it inside the layer's old size,
     * centered along the slack axis, so the layer keeps its place on the canvas. If either size
     * stays 0, nothing changes.
     */
    public void replaceBitmap(LayerGroup target, Bitmap bitmap) {
        if (target == null || bitmap == null) {
            return;
        }
        int bitmapW = 0, bitmapH = 0;
        if (bitmap != null) {
            bitmapW = bitmap.getWidth();
            bitmapH = bitmap.getHeight();
        }

        int layerW = target.getWidth();
        int layerH = target.getHeight();

        //get size from file if 0;
        if (layerW == 0) {
            Bitmap temp = ILayer.loadBitmap(target.getTarget().path);
            if (temp != null) {
                layerW = temp.getWidth();
                layerH = temp.getHeight();
            }
        }

        if (bitmapW > 0 && layerW > 0) {
            //edit sticker scale
            float scaleW = layerW * 1.0f / bitmapW;
            float scaleH = layerH * 1.0f / bitmapH;
            target.onBitmapSet(bitmap);
            MaskLayer maskLayer = target.getMaskLayer();
            if (maskLayer != null) {
                // The group's mask layer gets the same new bitmap, so the mask and its group stay
                // in step.
                maskLayer.onBitmapSet(bitmap);
                this.stickerLayout.addLayer(maskLayer);
            }
            Matrix temp = new Matrix();
            temp.setScale(scaleH, scaleH);
            if (scaleW > scaleH) {
                temp.postTranslate((layerW - bitmapW * scaleH) * 1.0f / 2, 0);
            } else {
                float scale = scaleW;
                temp.setScale(scale, scale);
                temp.postTranslate(0, (layerH - bitmapH * scale) * 1.0f / 2);
            }
            // preConcat makes the fit act in the layer's own coordinates, before its existing
            // canvas transform.
            target.getMatrix().preConcat(temp);
            this.stickerLayout.addLayer(target);
        }
    }

    /**
     * Restores a layer from a saved state: the state's zOrder becomes the layer id, subIndex
     * becomes the layer index, and the layer receives a copy of the saved matrix.
     */
    public void restoreLayer(ILayer layer, LayerState state) {
        layer.setLayerId(state.zOrder);
        layer.setLayerIndex(state.subIndex);
        layer.setMatrix(state.matrix);
        layer.setMatrix(new Matrix(state.matrix));

        int type = layer.getTarget().type;
        // Type 3 gives kind 2, type 6 gives kind 3, and every other type, including 0, gives kind
        // 1.
        switch (type) {
            case 3:
                layer.setLayerKind(2);
                break;
            case 6:
                layer.setLayerKind(3);
                break;
            default:
                layer.setLayerKind(1);
                break;
        }

        // A group gets its saved bitmap back and its color filter rebuilt. A mask layer takes its
        // mode from frameIndex and its bitmap from the state, its mask bitmap is set from the
        // preview bitmap when one exists, and then it is refreshed.
        if (layer instanceof LayerGroup) {
            layer.onBitmapSet(state.getBitmap());
            ((LayerGroup) layer).updateColorFilter();
            this.stickerLayout.addLayer(layer);
        } else if (layer instanceof MaskLayer) {
            ((MaskLayer) layer).setMode(state.frameIndex);
            //reset the original bitmap
            layer.onBitmapSet(state.getBitmap());
            Bitmap previousBitmap = state.getPreviewBitmap();
            if (previousBitmap != null) {
                ((MaskLayer) layer).setMaskBitmap(previousBitmap);
                this.stickerLayout.addLayer(layer);
            }
            ((MaskLayer) layer).refresh();
            this.stickerLayout.addLayer(layer);
        }
    }

    /**
     * Called by addLoadedBitmap once a loaded layer has been registered and its history step
     * pushed.
     */
    public interface OnAddListener {
        void onAdd();
    }
}
