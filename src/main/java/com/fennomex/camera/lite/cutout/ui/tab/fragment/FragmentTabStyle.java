/*
 * Source-retained int constants naming each tab page's kind; LocalGalleryFragment maps them to a
 * source type and reports them back with every selection.
 */
package com.fennomex.camera.lite.cutout.ui.tab.fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FragmentTabStyle {
    int TAB_ONLINE_BACKGROUND = 10;
    int TAB_UNSPLASH_BACKGROUND = 11;
    int TAB_ONLINE_FOREGROUND = 12;
    int TAB_ONLINE_STICKER = 13;
    int TAB_LOCAL_BACKGROUND_GALLERY = 14;
    int TAB_LOCAL_FOREGROUND_GALLERY = 15;
    int TAB_MINE_STICKER = 16;
}
