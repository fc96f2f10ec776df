package quanodor;

import java.util.List;

/** A group row of a selectable list: whether it can be selected, its view type, and the rows below it. */
public abstract class BaseListGroup {
    public abstract boolean isSelectable();

    public abstract int getViewType();

    public abstract List getChildList();
}
