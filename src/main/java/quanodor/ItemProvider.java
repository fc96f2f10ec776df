package quanodor;

import java.util.List;

/** Hands out the menu entries of one type. */
public interface ItemProvider {
    List<LayerListener> getItemsForType(int type);
}
