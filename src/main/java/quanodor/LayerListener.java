package quanodor;

import java.util.List;

/**
 * One entry of an editor menu or layer list: its id, the layer type it stands for, its title and
 * icons, and the entries under it.
 */
public class LayerListener {
    public int id;
    public int type;
    public int subType;
    public int titleRes;
    public int iconRes;
    public int selectedIconRes;
    public boolean flippable;
    public List<LayerListener> children;
    private boolean selected;

    public LayerListener(int id) {
        this.id = id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
