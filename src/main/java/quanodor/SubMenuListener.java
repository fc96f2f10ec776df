/*
 * Listener told which sub-menu ItemView was selected.
 */
package quanodor;

public interface SubMenuListener extends BaseListener {
    void onSubMenuSelect(ItemView item);
}
