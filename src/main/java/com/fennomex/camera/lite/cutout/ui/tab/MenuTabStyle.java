/*
 * Source-only int constants choosing which tab set TabOperationPresenter builds; it handles 0, 1
 * and 4.
 */
package com.fennomex.camera.lite.cutout.ui.tab;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MenuTabStyle {
    int TAB_BACKGROUND = 0;
    int TAB_ONLINE_AND_LOCAL_STICKER = 1;
    int TAB_ONLINE_STICKER = 2;
    int TAB_LOCAL_STICKER = 3;
    int TAB_GALLERY = 4;
}
