/*
 * Callback for binding list items and, optionally, reporting a selected index.
 */
package quanodor;

import defPackage.CutoutItem;

public interface ListItemCallback extends BaseCallback {
    default void onSelect(int index) {
    }

    void onBind(int result, CutoutItem item, int mode);
}
