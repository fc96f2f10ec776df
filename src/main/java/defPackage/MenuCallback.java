package defPackage;

import quanodor.MenuGroup;

/** The camera top bar as the menu model tells it of changes. */
public interface MenuCallback {
    /** Closes the bar's second layer; newItem, when given, is the group whose item was just chosen. */
    void hideFunctionMenu(MenuGroup newItem);

    void refresh();

    void onItemChanged(MenuGroup menuItem);
}
