/*
 * Builds the adjustment tools and keeps a shared undo/redo history plus a map from tool id to
 * listener. addAdjustItems creates one AdjustPage per tool, gives each a fresh LayerListener with
 * a title, icon and selected icon, and adds the pages to the PageContainer in a fixed order. The
 * ids 41001–41008 are the keys that AdjustPage switches on to choose which parameter a slider
 * drives. putPage, getPage and clearPages manage the id map apart from the pages that were added,
 * and getItemsForType returns null for every type.
 */
package quanodor;

import com.camera.menu.R;

import common.PageContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdjustItemRegistry implements ItemProvider {
    /**
     * Created once per registry and handed out by reference, so every caller of getStateHolder
     * shares one history.
     */
    private UndoRedoHistory stateHolder = new UndoRedoHistory();
    /**
     * Keyed by LayerListener id; putPage with a key already present replaces the earlier listener.
     */
    private Map<Integer, BaseListener> pageMap = new HashMap<>();

    public UndoRedoHistory getStateHolder() {
        return stateHolder;
    }

    public void putPage(int key, BaseListener page) {
        pageMap.put(key, page);
    }

    public BaseListener getPage(LayerListener item) {
        // Looks up by item.id and gives null when no listener was stored for that id; a null item
        // throws NullPointerException.
        return pageMap.get(item.id);
    }

    public void addAdjustItems(PageContainer container) {
        // bgItem and adjustPage are reused as variables, but each tool gets its own new
        // LayerListener and AdjustPage, so no model is shared between pages.
        LayerListener bgItem = new LayerListener(41001);
        bgItem.titleRes = R.string.brightness;
        bgItem.iconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_brightness;
        bgItem.selectedIconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_brightness_p;
        BasePanel<AdjustPageView> adjustPage = new AdjustPage();
        adjustPage.setItemModel(bgItem);
        container.addPage(adjustPage);

        bgItem = new LayerListener(41002);
        bgItem.titleRes = R.string.contrast;
        bgItem.iconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_contrast;
        bgItem.selectedIconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_contrast_p;
        adjustPage = new AdjustPage();
        adjustPage.setItemModel(bgItem);
        container.addPage(adjustPage);

        bgItem = new LayerListener(41003);
        bgItem.titleRes = com.ellevan.edit.R.string.saturation;
        bgItem.iconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_saturation;
        bgItem.selectedIconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_saturation_p;
        adjustPage = new AdjustPage();
        adjustPage.setItemModel(bgItem);
        container.addPage(adjustPage);

        bgItem = new LayerListener(41004);
        bgItem.titleRes = com.ellevan.edit.R.string.sharpen;
        bgItem.iconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_sharpen;
        bgItem.selectedIconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_sharpen_p;
        adjustPage = new AdjustPage();
        adjustPage.setItemModel(bgItem);
        container.addPage(adjustPage);

        // Hue (41006) is added before highlights and shadows, and temperature (41005) comes last,
        // so the menu order does not follow the id order.
        bgItem = new LayerListener(41006);
        bgItem.titleRes = com.ptu.photoeditor.R.string.hue;
        bgItem.iconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_hue;
        bgItem.selectedIconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_hue_p;
        adjustPage = new AdjustPage();
        adjustPage.setItemModel(bgItem);
        container.addPage(adjustPage);

        bgItem = new LayerListener(41007);
        bgItem.titleRes = com.ptu.photoeditor.R.string.highlights;
        bgItem.iconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_highlights;
        bgItem.selectedIconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_highlights_p;
        adjustPage = new AdjustPage();
        adjustPage.setItemModel(bgItem);
        container.addPage(adjustPage);

        bgItem = new LayerListener(41008);
        bgItem.titleRes = com.ptu.photoeditor.R.string.shadow;
        bgItem.iconRes = com.ellevan.edit.R.drawable.edit_icon_shadow;
        bgItem.selectedIconRes = com.ptu.photoeditor.R.drawable.edit_icon_shadow_p;
        adjustPage = new AdjustPage();
        adjustPage.setItemModel(bgItem);
        container.addPage(adjustPage);

        bgItem = new LayerListener(41005);
        bgItem.titleRes = com.ellevan.edit.R.string.temperature;
        bgItem.iconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_temperature;
        bgItem.selectedIconRes = com.ptu.photoeditor.R.drawable.photo_edit_icon_temperature_p;
        adjustPage = new AdjustPage();
        adjustPage.setItemModel(bgItem);
        container.addPage(adjustPage);
    }

    public void clearPages() {
        pageMap.clear();
    }

    @Override
    public List<LayerListener> getItemsForType(int type) {
        // Gives null for any type, so callers must not iterate the result directly.
        return null;
    }
}
