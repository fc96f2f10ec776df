package quanodor;

import com.fennomex.camera.lite.sticker.layer.ILayer;

/**
 * One row of the simplified layer list (SimplifyPanel, OperationSimplifyAdapter): type 1 is the
 * background (its element), 2 a person layer, 3 the add-person entry. The label is the row's name.
 */
public class OperationBean {
    private int type;
    private BackgroundLayerElement element;
    private ILayer layer;
    private String name;
    private boolean selected;
    private boolean added;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BackgroundLayerElement getElement() {
        return element;
    }

    public void setElement(BackgroundLayerElement element) {
        this.element = element;
    }

    /** Makes this the background row. */
    public void setLayerElement(BackgroundLayerElement element) {
        this.element = element;
        type = 1;
    }

    public ILayer getLayer() {
        return layer;
    }

    /** Makes this a person row. */
    public void setLayer(ILayer layer) {
        this.layer = layer;
        type = 2;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        name = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }
}
