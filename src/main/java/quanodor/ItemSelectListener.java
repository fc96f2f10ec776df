/*
 * Callback receiving the item chosen in a selection list.
 */
package quanodor;

public interface ItemSelectListener extends BaseCallback {
    void onItemSelect(ItemSelectInfo info);
}
