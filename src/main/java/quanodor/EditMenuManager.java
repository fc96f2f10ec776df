package quanodor;

import android.util.SparseArray;

import defPackage.BottomTabPanel;

/**
 * The photo editor's menus: the entries of the bottom strip (ids 10001-10016) with the panel each
 * opens, the page's callback registered per id (handed to the panel when it opens), and the
 * editor's undo/redo history. An entry whose panel is not in the program is left out of the strip.
 */
public class EditMenuManager {
    private final SparseArray<BaseListener> callbacks = new SparseArray<>();
    private final UndoRedoHistory historyManager = new UndoRedoHistory();
    private final boolean dragMode;

    /**
     * With dragMode the menu panel is dragged over the canvas rather than laid out below it, so
     * the canvas keeps a fixed share of the screen.
     */
    public EditMenuManager(boolean dragMode) {
        this.dragMode = dragMode;
    }

    /** A later call with the same id replaces the earlier callback. */
    public void registerCallback(int menuId, BaseListener callback) {
        callbacks.put(menuId, callback);
    }

    public BaseListener getMenuListener(LayerListener item) {
        return item == null ? null : callbacks.get(item.id);
    }

    /** What the menus keep for an entry: its callback. */
    public BaseListener getState(LayerListener item) {
        return getMenuListener(item);
    }

    public UndoRedoHistory getHistoryManager() {
        return historyManager;
    }

    public boolean isDragMode() {
        return dragMode;
    }

    protected void clearCallbacks() {
        callbacks.clear();
    }

    /** The panel a menu entry opens, or null when the program has none for it. */
    public ItemView createItemView(LayerListener item) {
        switch (item.id) {
            case 10002:
                return new AdjustMenuPanel();
            case 10003:
                return new TextMenuPanel();
            case 10004:
                return new FilterPanel();
            case 10006:
                return new StickerPanel(4);
            case 10007:
                return new StickerPanel(5);
            case 10010:
                return new defPackage.CropPanel();
            case 10012:
                return new defPackage.CurveFilterPanel();
            case 10013:
                return new defPackage.PortraitOperationFragment(this);
            case 10014:
                return new defPackage.FrameOperationFragment();
            case 10015:
                return new defPackage.SpiralOperationUi();
            case 10201:
            case 10207:
            case 10208:
                // The portrait menu's adjust entries: its list shows their icon and title.
                return new ItemView<Object>() {
                    @Override
                    public int getLayoutId() {
                        return 0;
                    }
                };
            default:
                return null;
        }
    }

    /** Puts the menu entries, in strip order, into the bottom panel. */
    public void attachMenuPanel(BottomTabPanel panel) {
        addItem(panel, 10001, com.ptu.photoeditor.R.string.photo_menu_gallery);
        addItem(panel, 10002, com.ptu.photoeditor.R.string.photo_menu_adjust);
        addItem(panel, 10004, com.ptu.photoeditor.R.string.photo_menu_filter);
        addItem(panel, 10003, com.ptu.photoeditor.R.string.photo_menu_text);
        addItem(panel, 10006, com.ptu.photoeditor.R.string.photo_menu_sticker);
        addItem(panel, 10007, com.ptu.photoeditor.R.string.photo_menu_status);
        addItem(panel, 10014, com.ptu.photoeditor.R.string.photo_menu_frame);
        addItem(panel, 10010, com.ptu.photoeditor.R.string.photo_menu_crop);
        addItem(panel, 10011, com.ptu.photoeditor.R.string.photo_menu_rotate);
        addItem(panel, 10012, com.ptu.photoeditor.R.string.photo_menu_curves);
        addItem(panel, 10009, com.ptu.photoeditor.R.string.photo_menu_brush);
        addItem(panel, 10008, com.ptu.photoeditor.R.string.photo_menu_mosaic);
        addItem(panel, 10013, com.ptu.photoeditor.R.string.photo_menu_portrait);
        addItem(panel, 10015, com.ptu.photoeditor.R.string.photo_menu_spiral);
        addItem(panel, 10016, com.ptu.photoeditor.R.string.photo_menu_preview);
    }

    private void addItem(BottomTabPanel panel, int id, int titleRes) {
        LayerListener item = new LayerListener(id);
        item.titleRes = titleRes;
        // The panels show the entry's name in their own title bar.
        item.title = panel.getRootView().getContext().getString(titleRes);
        item.iconRes = com.ptu.photoeditor.R.drawable.photo_menu_icon;
        item.selectedIconRes = com.ptu.photoeditor.R.drawable.photo_menu_icon_selected;
        if (id == 10013) {
            addPortraitEntries(item);
        }
        ItemView itemView = createItemView(item);
        if (itemView == null) {
            return;
        }
        itemView.setMenuItem(item);
        panel.addMenuItem(itemView);
    }

    /**
     * The portrait menu's tabs (focus, portrait, blur) and the portrait tab's adjust entries
     * (brightness, auto, edge).
     */
    private static void addPortraitEntries(LayerListener portrait) {
        portrait.children.add(entry(10209, com.ptu.photoeditor.R.string.focus));
        LayerListener adjust = entry(10210, com.ptu.photoeditor.R.string.portrait_title);
        adjust.children.add(entry(10201, com.ptu.photoeditor.R.string.brightness));
        adjust.children.add(entry(10207, com.ptu.photoeditor.R.string.auto));
        adjust.children.add(entry(10208, com.ptu.photoeditor.R.string.edge));
        portrait.children.add(adjust);
        portrait.children.add(entry(10211, com.ptu.photoeditor.R.string.blur));
    }

    private static LayerListener entry(int id, int titleRes) {
        LayerListener entry = new LayerListener(id);
        entry.titleRes = titleRes;
        entry.iconRes = com.ptu.photoeditor.R.drawable.photo_menu_icon;
        entry.selectedIconRes = com.ptu.photoeditor.R.drawable.photo_menu_icon_selected;
        return entry;
    }
}
