/*
 * Receives sticker picks with a level; clearing and plain clicks default to doing nothing.
 */
package com.fennomex.camera.lite.cutout.ui.tab;

import quanodor.StickerInfo;

public interface MaterialSelectListener {
    void onMaterialSelected(StickerInfo stickerinfo, int level);
    default void onClear() {
    }

    default void onMaterialClick(StickerInfo info) {
    }
}
