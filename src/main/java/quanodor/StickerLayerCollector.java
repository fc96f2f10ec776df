/*
 * Builds the ordered list of panel items shown for the sticker canvas. The fixed entries come from
 * layerInfoMap, which putLayerInfo fills: the canvas item, plus the background item and its mask
 * item on the cutout page. Entries for the canvas layers come from the layer factory in the view's
 * layer order, with each group followed by its mask. Each mask item takes the type and subType of
 * the item it belongs to.
 */
package quanodor;

import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;
import com.fennomex.camera.lite.sticker.layer.MaskLayer;

import defPackage.StickerEditView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerLayerCollector {

    private CutoutMenuProvider dataManager;
    private StickerLayerManager layerFactory;

    /**
     * Keyed by listener, so a second item with the same listener replaces the first.
     */
    private Map<LayerListener, ItemView> layerInfoMap = new HashMap<>();
    // collect result
    private List<ItemView> resultList;
    private AbstractEditPage stickerContext;

    public StickerLayerCollector(AbstractEditPage context, CutoutMenuProvider manager,
                                 StickerLayerManager factory) {

        stickerContext = context;
        dataManager = manager;
        layerFactory = factory;
    }

    public void putLayerInfo(ItemView item) {
        if (item == null || item.getLayerListener() == null) {
            return;
        }
        layerInfoMap.put(item.getLayerListener(), item);
    }

    public ItemView getLayerInfo(LayerListener key) {
        return layerInfoMap.get(key);
    }

    public int getPriority() {
        return 0;
    }

    public List<ItemView> collectLayerInfos() {
        boolean isCutoutPage = stickerContext.isCutoutPage();
        StickerEditView layout = stickerContext.getStickerView2().getStickerLayout().getStickerView();
        // One list is reused and cleared on each call, so a caller that keeps the previous result
        // sees it change.
        if (resultList == null) {
            resultList = new ArrayList<>();
        }
        resultList.clear();
        // add canvas layer
        LayerListener layerInfo;
        layerInfo = dataManager.getAllItem();
        // The canvas entry is added even when no item is registered, and the background entry
        // below is added the same way, so either can be null.
        ItemView canvasInfo = layerInfoMap.get(layerInfo);
        resultList.add(canvasInfo);
        // add background layer to edit masks
        if (isCutoutPage) {
            layerInfo = dataManager.getBackgroundItem();
            ItemView baseInfo = layerInfoMap.get(layerInfo);
            resultList.add(baseInfo);
            if (layout.getBackgroundLayerMask() != null) {
                // background layer to edit mask
                layerInfo = dataManager.getMaskItem();
                ItemView layerInfoMask = layerInfoMap.get(layerInfo);
                if (layerInfoMask != null) {
                    // The mask row is given the background item's type and subType before it is
                    // added.
                    if (layerInfoMask instanceof BasePanel && baseInfo != null &&
                        baseInfo.getLayerListener() != null) {
                        BasePanel panel = (BasePanel) layerInfoMask;
                        LayerListener listener = baseInfo.getLayerListener();
                        panel.setTypeId(listener.type);
                        panel.setSubType(listener.subType);
                    }
                    resultList.add(layerInfoMask);
                }
            }
        }
        List<ILayer> stickers = layout.getLayersList();
        // add sticker group to list
        if (stickers != null) {
            for (ILayer layer : stickers) {
                // Layers whose target type is 6 are left out, and so are flippable groups unless
                // cut develop mode is on.
                if (layer.getTarget().type == 6) {
                    continue;
                }
                if (layer instanceof LayerGroup) {
                    LayerGroup layerGroup = (LayerGroup) layer;
                    if (layerGroup.isFlippable() && !CutoutMenuProvider.isCutDevelopMode()) {
                        continue;
                    }
                    // A group without a panel is skipped, but its mask can still be listed.
                    ItemView groupInfo = layerFactory.getItem(layer);
                    if (groupInfo != null) {
                        resultList.add(groupInfo);
                    }
                    MaskLayer layerMask = layerGroup.getMaskLayer();
                    if (layerMask != null) {
                        BasePanel maskInfo = layerFactory.getItem(layerMask);
                        if (maskInfo != null) {
                            if (groupInfo != null && groupInfo.getLayerListener() != null) {
                                maskInfo.setTypeId(groupInfo.getLayerListener().type);
                                maskInfo.setSubType(groupInfo.getLayerListener().subType);
                            }
                            resultList.add(maskInfo);
                        }
                    }
                } else {
                    // A layer that is not a group appears only when the factory has a panel for
                    // it.
                    BasePanel layerItem = layerFactory.getItem(layer);
                    if (layerItem != null) {
                        resultList.add(layerItem);
                    }
                }
            }
        }
        return resultList;
    }
}
