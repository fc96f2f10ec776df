package quanodor;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the editors' menus, also used as the key of a layer's history records: its id
 * (read as id or as type, the same number), the title and icons it shows, whether it can be
 * pressed now, and the entries of its submenu.
 */
public class LayerListener {
    public final int id;
    public final int type;
    public int subType;
    public int titleRes;
    public int iconRes;
    public int selectedIconRes;
    public boolean enabled = true;
    /** Mirrors ILayer.isFlippable of the layer the entry stands for. */
    public boolean flippable;
    public final List<LayerListener> children = new ArrayList<>();

    public LayerListener(int id) {
        this.id = id;
        this.type = id;
    }
}
