package quanodor;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an editor menu or layer list, also the key of a layer's history records: its id
 * (read as id or as type, the same number), the title and icons it shows, whether it can be pressed
 * now, and the entries of its submenu.
 */
public class LayerListener {
    public int id;
    public int type;
    /** The story editor's name for the id. */
    public int itemId;
    /** The tab panels' name for the id. */
    public int action;
    public int subType;
    public int titleRes;
    public String title;
    public int iconRes;
    public int selectedIconRes;
    public boolean enabled = true;
    /** Mirrors ILayer.isFlippable of the layer the entry stands for. */
    public boolean flippable;
    public List<LayerListener> children = new ArrayList<>();
    private boolean selected;

    public LayerListener(int id) {
        this.id = id;
        this.type = id;
        this.itemId = id;
        this.action = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
