package quanodor;

import java.util.List;

/**
 * Hands out an editor's menu entries by menu id, the panel that each entry opens, and the handler
 * registered for an entry's id. The edit tab and the submenu panels read their entries through it.
 */
public interface MenuProvider {
    List<LayerListener> getMenuItems(int menuId);

    ItemView getTabFor(LayerListener item);

    BaseListener getHandler(LayerListener item);
}
