/*
 * Calls a host makes on either cutout store fragment; restoreSelection defaults to nothing.
 */
package com.fennomex.camera.lite.cutout.ui.tab.fragment;

public interface StoreFragmentCallback {
    void selectCategory(int categoryId, String categoryName);

    void refresh();

    default void restoreSelection() {
    }
}
