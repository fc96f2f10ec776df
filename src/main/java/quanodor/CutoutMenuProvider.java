/*
 * Builds the option lists for the cutout editor's menus and hands out the panels that open for
 * those options. getMenuItems turns a menu id into a fresh list of LayerListener entries, either
 * from a fixed switch or, for ranges of ids, from helper builders. Several helpers add items that
 * are cached in fields, so those items are the same instances in every list. Panels are created on
 * first request and kept in fields, and getTabFor picks the cached panel by item id. Handlers
 * registered by menu id are read when some panels are first built, and reset clears them and
 * discards part of the panel cache.
 */
package quanodor;

import android.content.Context;
import android.util.SparseArray;

import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.cutout.ui.tab.OperationTabUi;
import com.fennomex.camera.lite.cutout.ui.tab.TabOperationPresenter;

import java.util.ArrayList;
import java.util.List;

public class CutoutMenuProvider implements MenuProvider {
    private final boolean enabled = true;
    /**
     * Maps a menu item id to its handler. getHandler looks it up by item.id, and the three
     * template tab getters cast the result to a specific callback type when they first build their
     * panel.
     */
    private SparseArray<BaseListener> handlers = new SparseArray<>();

    /**
     * Created on the first call to getMaskItem with id 21102, which is also a case in
     * getMenuItems.
     */
    LayerListener maskItem;

    //tabs
    private defPackage.CutoutEditPage smartCropTab;
    /**
     * The panel fields below stay null until their getter, or getTabFor, first builds them. After
     * that the same instance is returned until reset clears the few fields that reset handles.
     */
    private EditPanel editTab;
    EditorPresenter cutTab;
    private TabOperationPresenter backgroundTab;
    private EraserPanel eraserTab;
    private defPackage.BlurPanel blurTab;
    private CutoutStickerPanel statusTab;
    private AdjustPanel adjustTab;

    private EffectsPanel effectsTab;
    private BlendPanel blendTab;
    private EnhancePanel enhanceTab;
    private MaskPanel maskTab;

    private FilterPanel filterTab;

    private defPackage.WatermarkPanel watermarkTab;

    defPackage.SimplifyPanel secondTemplateTab;
    PreviewOperationPanel templateTab;
    defPackage.RemakePreviewPanel thirdTab;
    private TemplateOperationPanel templateMenuTab;
    private TabOperationPresenter frameTab;
    private OperationTabUi stickerTab;

    /**
     * Made once for each provider and not touched by reset, so any history it holds outlives a
     * reset.
     */
    private UndoRedoHistory configStore = new UndoRedoHistory();

    public UndoRedoHistory getConfigStore() {
        return configStore;
    }

    /**
     * SparseArray.put replaces any handler already stored under the same id. The template tab
     * getters read only what is registered when their panel is first built, so a handler for
     * 22032, 22033 or 22034 has to be put before that first call.
     */
    public void putHandler(int menuId, BaseListener handler) {
        handlers.put(menuId, handler);
    }

    /**
     * Returns null when no handler is registered for the id. The item must not be null, because
     * item.id is read directly.
     */
    public BaseListener getHandler(LayerListener item) {
        return handlers.get(item.id);
    }

    /**
     * Builds a new list for each call. The fixed ids 22010, 22022, 21102, 21101 and 21100 go
     * through the switch. Ids 21150–21449 go to addEditItems and ids 21450–21499 go to
     * addTemplateItems. None of the switch cases falls inside those ranges, so at most one source
     * fills the list. Any other id, such as 21500, returns an empty list. Example: 21160 gets the
     * edit list with the copy entry, 21300 gets it without copy, and 21470 gets the template list.
     */
    @Override
    public List<LayerListener> getMenuItems(int menuId) {
        List<LayerListener> items = new ArrayList<>();

        switch (menuId) {
            // 22010 is the id of the enhance item that addEditItems adds, so this case lists the
            // four options of the enhance sub-menu.
            case 22010:
                LayerListener layerListener;

                layerListener = new LayerListener(22017);
                layerListener.titleRes = com.ellevan.edit.R.string.auto;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_blend_auto;
                items.add(layerListener);

                layerListener = new LayerListener(22014);
                layerListener.titleRes = R.string.tone;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_blend_tone;
                items.add(layerListener);

                layerListener = new LayerListener(22015);
                layerListener.titleRes = com.camera.menu.R.string.brightness;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_brightness;
                items.add(layerListener);

                layerListener = new LayerListener(22016);
                layerListener.titleRes = R.string.edge;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_edge;
                items.add(layerListener);

                break;
            // 22022 is the id of the adjust item in the main lists, so this case builds the
            // eight-option adjust sub-menu. Its ids mix the 22001–22003 block with the 12032–12036
            // block.
            case 22022:

                layerListener = new LayerListener(22001);
                layerListener.titleRes = com.camera.menu.R.string.brightness;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_brightness;
                items.add(layerListener);

                layerListener = new LayerListener(22002);
                layerListener.titleRes = com.camera.menu.R.string.contrast;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_contrast;
                items.add(layerListener);

                layerListener = new LayerListener(22003);
                layerListener.titleRes = com.ellevan.edit.R.string.saturation;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_saturation;
                items.add(layerListener);

                layerListener = new LayerListener(12032);
                layerListener.titleRes = com.ellevan.edit.R.string.sharpen;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_sharpen;
                items.add(layerListener);
                layerListener = new LayerListener(12034);
                layerListener.titleRes = R.string.hue;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_hue;
                items.add(layerListener);
                layerListener = new LayerListener(12035);
                layerListener.titleRes = R.string.highlights;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_highlights;
                items.add(layerListener);
                layerListener = new LayerListener(12036);
                layerListener.titleRes = R.string.shadow;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_shadow;
                items.add(layerListener);
                layerListener = new LayerListener(12033);
                layerListener.titleRes = com.ellevan.edit.R.string.temperature;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_temperature;
                items.add(layerListener);
                break;
            // 21102 is the id getMaskItem assigns, and it gets the same nine items as the template
            // range.
            case 21102:
                addTemplateItems(items);
                break;
            // 21101 is the id getBackgroundItem assigns. Its list is the template list without
            // blend, with adjust moved after watermark.
            case 21101:
                layerListener = new LayerListener(22019);
                layerListener.titleRes = R.string.template;
                layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
                items.add(layerListener);

                layerListener = new LayerListener(22006);
                layerListener.titleRes = R.string.background;
                layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_background;
                items.add(layerListener);

                layerListener = new LayerListener(22018);
                layerListener.titleRes = R.string.effects;
                layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_effects;
                items.add(layerListener);

                layerListener = new LayerListener(22021);
                layerListener.titleRes = com.camera.menu.R.string.filter;
                layerListener.iconRes = com.camera.menu.R.drawable.edit_icon_filter_v2;
                items.add(layerListener);

                layerListener = new LayerListener(22024);
                layerListener.titleRes = R.string.mask;
                layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_mask;
                items.add(layerListener);

                layerListener = new LayerListener(22025);
                layerListener.titleRes = R.string.watermark;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_water_mark;
                items.add(layerListener);

                layerListener = new LayerListener(22022);
                layerListener.titleRes = com.ellevan.edit.R.string.adjust;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_brightness;
                items.add(layerListener);

                layerListener = new LayerListener(22007);
                layerListener.titleRes = R.string.blur;
                layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_blur;
                items.add(layerListener);
                break;

            // 21100 is the id getAllItem assigns. Its six-item list leaves out mask and blur as
            // well as blend, and puts adjust before watermark.
            case 21100:
                layerListener = new LayerListener(22019);
                layerListener.titleRes = R.string.template;
                layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
                items.add(layerListener);

                layerListener = new LayerListener(22006);
                layerListener.titleRes = R.string.background;
                layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_background;
                items.add(layerListener);

                layerListener = new LayerListener(22018);
                layerListener.titleRes = R.string.effects;
                layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_effects;
                items.add(layerListener);

                layerListener = new LayerListener(22021);
                layerListener.titleRes = com.camera.menu.R.string.filter;
                layerListener.iconRes = com.camera.menu.R.drawable.edit_icon_filter_v2;
                items.add(layerListener);

                layerListener = new LayerListener(22022);
                layerListener.titleRes = com.ellevan.edit.R.string.adjust;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_brightness;
                items.add(layerListener);

                layerListener = new LayerListener(22025);
                layerListener.titleRes = R.string.watermark;
                layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_water_mark;
                items.add(layerListener);
                break;
        }
        // These ranges are checked after the switch, so an id that matches no case can still fill
        // the list here.
        if (menuId >= 21150 && menuId < 21450) {
            //有部分特有的Item
            addEditItems(items, menuId);
        } else if (menuId >= 21450 && menuId < 21500) {
            //有部分特有的Item
            addTemplateItems(items);
        }
        return items;
    }

    /**
     * Makes new instances each call, so callers may change the returned entries without touching
     * other lists.
     */
    private void addTemplateItems(List<LayerListener> items) {
        LayerListener layerListener;

        layerListener = new LayerListener(22019);
        layerListener.titleRes = R.string.template;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
        items.add(layerListener);

        layerListener = new LayerListener(22006);
        layerListener.titleRes = R.string.background;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_background;
        items.add(layerListener);

        layerListener = new LayerListener(22013);
        layerListener.titleRes = R.string.blend;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_overlay;
        items.add(layerListener);

        layerListener = new LayerListener(22018);
        layerListener.titleRes = R.string.effects;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_effects;
        items.add(layerListener);

        layerListener = new LayerListener(22021);
        layerListener.titleRes = com.camera.menu.R.string.filter;
        layerListener.iconRes = com.camera.menu.R.drawable.edit_icon_filter_v2;
        items.add(layerListener);

        layerListener = new LayerListener(22024);
        layerListener.titleRes = R.string.mask;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_mask;
        items.add(layerListener);

        layerListener = new LayerListener(22025);
        layerListener.titleRes = R.string.watermark;
        layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_water_mark;
        items.add(layerListener);

        layerListener = new LayerListener(22022);
        layerListener.titleRes = com.ellevan.edit.R.string.adjust;
        layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_brightness;
        items.add(layerListener);

        layerListener = new LayerListener(22007);
        layerListener.titleRes = R.string.blur;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_blur;
        items.add(layerListener);
    }

    /**
     * This is the template list plus copy, save sticker and the two reorder entries. getMenuItems
     * does not call it. The move up and move down entries are the cached shared instances.
     */
    public void addDefaultItems(List<LayerListener> items) {
        LayerListener layerListener;

        layerListener = new LayerListener(22019);
        layerListener.titleRes = R.string.template;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
        items.add(layerListener);

        layerListener = new LayerListener(22006);
        layerListener.titleRes = R.string.background;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_background;
        items.add(layerListener);

        layerListener = new LayerListener(22013);
        layerListener.titleRes = R.string.blend;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_overlay;
        items.add(layerListener);

        layerListener = new LayerListener(22018);
        layerListener.titleRes = R.string.effects;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_effects;
        items.add(layerListener);

        layerListener = new LayerListener(22021);
        layerListener.titleRes = com.camera.menu.R.string.filter;
        layerListener.iconRes = com.camera.menu.R.drawable.edit_icon_filter_v2;
        items.add(layerListener);

        layerListener = new LayerListener(22024);
        layerListener.titleRes = R.string.mask;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_mask;
        items.add(layerListener);

        layerListener = new LayerListener(22025);
        layerListener.titleRes = R.string.watermark;
        layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_water_mark;
        items.add(layerListener);

        layerListener = new LayerListener(22022);
        layerListener.titleRes = com.ellevan.edit.R.string.adjust;
        layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_brightness;
        items.add(layerListener);

        layerListener = new LayerListener(22007);
        layerListener.titleRes = R.string.blur;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_blur;
        items.add(layerListener);

        layerListener = new LayerListener(22026);
        layerListener.titleRes = com.ellevan.edit.R.string.gallery_copy;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_copy;
        items.add(layerListener);

        layerListener = new LayerListener(22009);
        layerListener.titleRes = R.string.save_sticker;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_save_sticker;
        items.add(layerListener);

        items.add(getMoveUpItem());

        items.add(getMoveDownItem());
    }

    /**
     * Cached so every list holds the same move up entry. A change to its fields shows in every
     * list that already contains it.
     */
    private LayerListener moveUpItem;

    private LayerListener getMoveUpItem() {
        if (moveUpItem == null) {
            moveUpItem = new LayerListener(22011);
            moveUpItem.titleRes = R.string.move_up;
            moveUpItem.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_bring_up;
        }
        return moveUpItem;
    }

    /**
     * Cached in the same way as moveUpItem, so one move down entry is shared across all lists.
     */
    private LayerListener moveDownItem;

    private LayerListener getMoveDownItem() {
        if (moveDownItem == null) {
            moveDownItem = new LayerListener(22012);
            moveDownItem.titleRes = R.string.move_down;
            moveDownItem.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_bring_down;
        }
        return moveDownItem;
    }

    /**
     * Builds the list for menu ids 21150–21449. The enhance item and the two reorder items are
     * cached instances shared between calls, and all the other entries are new on each call.
     */
    public void addEditItems(List<LayerListener> items, int menuId) {
        LayerListener layerListener;

        layerListener = new LayerListener(22019);
        layerListener.titleRes = R.string.template;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
        items.add(layerListener);

        layerListener = new LayerListener(22006);
        layerListener.titleRes = R.string.background;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_background;
        items.add(layerListener);

        // The enhance entry is created once and then reused. Its id 22010 opens the enhance
        // sub-menu in getMenuItems, and it makes getTabFor return the EnhancePanel.
        if (enhanceItem == null) {
            enhanceItem = new LayerListener(22010);
            enhanceItem.titleRes = R.string.enhance;
            enhanceItem.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_enhance;
        }
        items.add(enhanceItem);

        layerListener = new LayerListener(22013);
        layerListener.titleRes = R.string.blend;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_overlay;
        items.add(layerListener);

        layerListener = new LayerListener(22018);
        layerListener.titleRes = R.string.effects;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_effects;
        items.add(layerListener);

        layerListener = new LayerListener(22021);
        layerListener.titleRes = com.camera.menu.R.string.filter;
        layerListener.iconRes = com.camera.menu.R.drawable.edit_icon_filter_v2;
        items.add(layerListener);

        layerListener = new LayerListener(22024);
        layerListener.titleRes = R.string.mask;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_mask;
        items.add(layerListener);

        layerListener = new LayerListener(22025);
        layerListener.titleRes = R.string.watermark;
        layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_water_mark;
        items.add(layerListener);

        layerListener = new LayerListener(22022);
        layerListener.titleRes = com.ellevan.edit.R.string.adjust;
        layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_brightness;
        items.add(layerListener);

        // The copy entry goes only to the first fifty ids of the edit range. Example: 21180 gets
        // copy, while 21200 and 21449 do not.
        if (menuId >= 21150 && menuId < 21200) {
            layerListener = new LayerListener(22026);
            layerListener.titleRes = com.ellevan.edit.R.string.gallery_copy;
            layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_copy;
            items.add(layerListener);
        }
        layerListener = new LayerListener(22008);
        layerListener.titleRes = com.ellevan.edit.R.string.brush_eraser;
        layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_eraser;
        items.add(layerListener);

        layerListener = new LayerListener(22007);
        layerListener.titleRes = R.string.blur;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_blur;
        items.add(layerListener);

        layerListener = new LayerListener(22009);
        layerListener.titleRes = R.string.save_sticker;
        layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_save_sticker;
        items.add(layerListener);

        items.add(getMoveUpItem());

        items.add(getMoveDownItem());
    }

    LayerListener smartCropItem;

    /**
     * Created once and shared with getSmartCropTab, so the panel and any caller hold the same
     * item.
     */
    public LayerListener getSmartCropItem() {
        if (smartCropItem == null) {
            smartCropItem = new LayerListener(23103);
            smartCropItem.titleRes = com.ellevan.edit.R.string.smart_crop;
            smartCropItem.iconRes = R.drawable.icon_layer_cutout;
        }
        return smartCropItem;
    }

    /**
     * Reads a feature switch and defaults to false when the key is not set.
     */
    public static boolean isCutDevelopMode() {
        return FeatureSwitch.getBoolean("key_cut_develop_mode", false);
    }

    /**
     * The EditPanel is given this provider, and its item 21001 uses one icon for both the normal
     * and the selected state. reset clears this field, so the next call builds a new panel.
     */
    public EditPanel getEditTab() {
        if (editTab == null) {
            LayerListener layerListener = new LayerListener(21001);
            layerListener.titleRes = com.camera.menu.R.string.edit;
            layerListener.iconRes = com.ellevan.edit.R.drawable.edit_icon_adjust_v2;
            layerListener.selectedIconRes = com.ellevan.edit.R.drawable.edit_icon_adjust_v2;
            editTab = new EditPanel(this);
            editTab.setMenuItem(layerListener);
        }
        return editTab;
    }

    /**
     * The handler for 22032 is read and cast to MaskPanelCallback only when the panel is first
     * built. A handler of another type throws ClassCastException, and a missing one leaves the
     * listener null. reset does not clear this field, so the panel keeps the listener it had
     * before the reset.
     */
    public PreviewOperationPanel getTemplateTab() {
        if (templateTab == null) {
            LayerListener layerListener = new LayerListener(22032);
            layerListener.titleRes = R.string.template;
            layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
            layerListener.selectedIconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
            templateTab = new PreviewOperationPanel();
            templateTab.setMenuItem(layerListener);

            BaseListener listener = getHandler(layerListener);
            templateTab.setListener((MaskPanelCallback) listener);
        }
        return templateTab;
    }

    /**
     * Works like getTemplateTab, but with id 22033 and a LayerPanelCallback cast, and the listener
     * is also fixed when the panel is first built.
     */
    public defPackage.SimplifyPanel getSecondTemplateTab() {
        if (secondTemplateTab == null) {
            LayerListener layerListener = new LayerListener(22033);
            layerListener.titleRes = R.string.template;
            layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
            layerListener.selectedIconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
            secondTemplateTab = new defPackage.SimplifyPanel();
            secondTemplateTab.setMenuItem(layerListener);

            BaseListener listener = getHandler(layerListener);
            secondTemplateTab.setListener((LayerPanelCallback) listener);
        }
        return secondTemplateTab;
    }

    /**
     * Works like getTemplateTab, but with id 22034 and a CommunityCallback cast, and the listener
     * is also fixed when the panel is first built.
     */
    public defPackage.RemakePreviewPanel getThirdTab() {
        if (thirdTab == null) {
            LayerListener layerListener = new LayerListener(22034);
            layerListener.titleRes = R.string.template;
            layerListener.iconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
            layerListener.selectedIconRes = com.ellevan.edit.R.drawable.cutout_edit_icon_template;
            thirdTab = new defPackage.RemakePreviewPanel();
            thirdTab.setMenuItem(layerListener);

            BaseListener listener = getHandler(layerListener);
            thirdTab.setListener((CommunityCallback) listener);
        }
        return thirdTab;
    }

    /**
     * Returns null until getTabFor has handled item 22006 or 22005, because only getTabFor creates
     * this panel.
     */
    public TabOperationPresenter getBackgroundTab() {
        return backgroundTab;
    }

    /**
     * Keeps its own TabOperationPresenter(4) with item 22005 in frameTab. It is a separate
     * instance from the panel getTabFor stores in backgroundTab for the same id.
     */
    public TabOperationPresenter getFrameTab() {
        if (frameTab == null) {
            frameTab = new TabOperationPresenter(4);

            LayerListener frameItem = new LayerListener(22005);
            frameItem.titleRes = com.ellevan.edit.R.string.album_title;
            frameItem.iconRes = com.ellevan.edit.R.drawable.edit_icon_frame;
            frameItem.selectedIconRes = com.ellevan.edit.R.drawable.edit_icon_frame;
            frameTab.setMenuItem(frameItem);
        }
        return frameTab;
    }

    /**
     * Returns null until getTabFor has handled item 22019.
     */
    public TemplateOperationPanel getTemplateMenuTab() {
        return templateMenuTab;
    }

    /**
     * Returns null until getTabFor has handled item 22025.
     */
    public defPackage.WatermarkPanel getWatermarkTab() {
        return watermarkTab;
    }

    /**
     * reset clears this field, so the next call builds a new OperationTabUi(1) with a new item
     * 23105.
     */
    public OperationTabUi getStickerTab() {
        if (stickerTab == null) {
            stickerTab = new OperationTabUi(1);
            LayerListener layerItem = new LayerListener(23105);
            layerItem.titleRes = com.ellevan.edit.R.string.sticker;
            layerItem.iconRes = com.ellevan.edit.R.drawable.edit_icon_sticker;
            stickerTab.setMenuItem(layerItem);
        }
        return stickerTab;
    }

    /**
     * reset clears this field as well, and a new call then builds a new CutoutStickerPanel(5) with
     * item 23106.
     */
    public CutoutStickerPanel getStatusTab() {
        if (statusTab == null) {
            statusTab = new CutoutStickerPanel(5);

            LayerListener statusItem = new LayerListener(23106);
            statusItem.titleRes = com.ellevan.edit.R.string.status_title;
            statusItem.iconRes = com.ellevan.edit.R.drawable.edit_icon_status;
            statusTab.setMenuItem(statusItem);
        }
        return statusTab;
    }

    /**
     * Uses the shared item from getSmartCropItem rather than a new one.
     */
    public defPackage.CutoutEditPage getSmartCropTab() {
        if (smartCropTab == null) {
            smartCropTab = new defPackage.CutoutEditPage();
            smartCropTab.setMenuItem(getSmartCropItem());
        }
        return smartCropTab;
    }

    /** The icon a sub-menu shows for an option: the option's own. */
    public int getMenuIcon(LayerListener option) {
        // A null option gives 0 instead of throwing.
        return option != null ? option.iconRes : 0;
    }

    // Returns the panel for a menu item, creating and reusing one panel per item kind.
    public ItemView getTabFor(LayerListener item) {
        if (item == null) {
            return null;
        }
        switch (item.id) {

            case 22019:
                if (templateMenuTab == null) {
                    templateMenuTab = new TemplateOperationPanel();
                }
                templateMenuTab.setMenuItem(item);
                return templateMenuTab;
            case 22006:
                if (backgroundTab == null) {
                    backgroundTab = new TabOperationPresenter(0);
                }
                backgroundTab.setMenuItem(item);
                return backgroundTab;
            case 22005:
                if (backgroundTab == null) {
                    backgroundTab = new TabOperationPresenter(4);
                }
                backgroundTab.setMenuItem(item);
                return backgroundTab;
            case 22008:
                if (eraserTab == null) {
                    eraserTab = new EraserPanel();
                }
                eraserTab.setMenuItem(item);
                return eraserTab;
            case 22007:
                if (blurTab == null) {
                    blurTab = new defPackage.BlurPanel();
                }
                blurTab.setMenuItem(item);
                return blurTab;
            case 22018:
                if (effectsTab == null) {
                    effectsTab = new EffectsPanel(true);
                }
                effectsTab.setMenuItem(item);
                return effectsTab;
            case 22021:
                if (filterTab == null) {
                    filterTab = new FilterPanel();
                }
                filterTab.setMenuItem(item);
                return filterTab;
            case 22025:
                if (watermarkTab == null) {
                    watermarkTab = new defPackage.WatermarkPanel();
                }
                watermarkTab.setMenuItem(item);
                return watermarkTab;
            case 22024:
                if (maskTab == null) {
                    maskTab = new MaskPanel();
                }
                maskTab.setMenuItem(item);
                return maskTab;
            case 22013:
                if (blendTab == null) {
                    blendTab = new BlendPanel(true);
                }
                blendTab.setMenuItem(item);
                return blendTab;
            case 22010:
                if (enhanceTab == null) {
                    enhanceTab = new EnhancePanel(this);
                }
                enhanceTab.setMenuItem(item);
                return enhanceTab;
            case 22022:
                if (adjustTab == null) {
                    adjustTab = new AdjustPanel(this);
                }
                adjustTab.setMenuItem(item);
                return adjustTab;
        }
        // Ids without a case get a new DefaultItemPanel on every call, and it is not cached.
        return new DefaultItemPanel(item);
    }

    /** The effects panel (menu id 22018), made once. */
    public EffectsPanel getEffectPanel() {
        // This shares the effectsTab field with getTabFor case 22018, so both return the same
        // panel. When it is created here, no menu item is set until getTabFor is called.
        if (effectsTab == null) {
            effectsTab = new EffectsPanel(true);
        }
        return effectsTab;
    }

    /**
     * The cut panel gets item 21004 when it is first built. reset does not clear this field.
     */
    public EditorPresenter getCutTab() {
        if (cutTab == null) {
            cutTab = new EditorPresenter();

            LayerListener cutItem = new LayerListener(21004);
            cutItem.titleRes = com.camera.menu.R.string.edit;
            cutItem.iconRes = com.ellevan.edit.R.drawable.edit_icon_cut;
            cutTab.setMenuItem(cutItem);
        }
        return cutTab;
    }

    private LayerListener allItem;

    /**
     * The id 21100 is a case in getMenuItems that yields the six-item list. No icon is set, so
     * iconRes keeps whatever default LayerListener gives it.
     */
    public LayerListener getAllItem() {
        if (allItem == null) {
            allItem = new LayerListener(21100);
            allItem.titleRes = R.string.all;
        }
        return allItem;
    }

    private LayerListener backgroundItem;

    /**
     * The id 21101 matches the background case in getMenuItems. Like getAllItem, it sets only a
     * title.
     */
    public LayerListener getBackgroundItem() {
        if (backgroundItem == null) {
            backgroundItem = new LayerListener(21101);
            backgroundItem.titleRes = R.string.background;
        }
        return backgroundItem;
    }

    /**
     * The id 21102 makes getMenuItems return the nine-item template list. It is cached in the
     * package-visible maskItem field.
     */
    public LayerListener getMaskItem() {
        if (maskItem == null) {
            maskItem = new LayerListener(21102);
            maskItem.titleRes = R.string.mask;
        }
        return maskItem;
    }

    /**
     * Set only by addEditItems and shared by every edit list from then on.
     */
    LayerListener enhanceItem;

    LayerListener effectsItem;

    /**
     * The id 21500 matches no case in getMenuItems and lies outside both of its ranges, so
     * getMenuItems(21500) returns an empty list.
     */
    public LayerListener getEffectsItem() {
        if (effectsItem == null) {
            effectsItem = new LayerListener(21500);
            effectsItem.titleRes = R.string.effects;
        }
        return effectsItem;
    }

    /**
     * Clears only these four panels and the handler map. The template, background, filter and
     * other cached panels remain, along with the cached items and configStore, so handlers must be
     * put again before any panel that has not yet been built reads them.
     */
    public void reset() {
        stickerTab = null;
        statusTab = null;
        adjustTab = null;
        editTab = null;
        handlers.clear();
    }

    /**
     * The cast applies to the screen width before the integer division, so the result truncates.
     * Example: 1080 gives 360, and 1081 also gives 360.
     */
    public static int getItemWidth(Context context) {
        return (int) ScreenUtils.getScreenWidth(context) / 3;
    }

    /**
     * True only for 22010, the enhance sub-menu id, and 22013, the blend item id.
     */
    public static boolean isSpecialMode(int menuId) {
        return menuId == 22010 || menuId == 22013;
    }
}
