package quanodor;

/**
 * The name most editor panels extend; everything is in ItemView, the type the menus hold.
 */
public abstract class BasePanel<T> extends ItemView<T> {
    /** Makes the entry count as another kind of layer (a mask entry takes its layer's kind). */
    public void setTypeId(int typeId) {
        if (getLayerListener() != null) {
            getLayerListener().type = typeId;
        }
    }

    public void setSubType(int subType) {
        if (getLayerListener() != null) {
            getLayerListener().subType = subType;
        }
    }
}
