/*
 * Listener told which tab menu ItemView was selected.
 */
package quanodor;

public interface TabMenuListener extends BaseListener {
    void onTabMenuSelect(ItemView item);
}
