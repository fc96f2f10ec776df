/*
 * Source-retained int constants selecting a fragment's show style, numbered 0 to 3.
 */
package com.fennomex.camera.lite.store.fragment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FragmentShowStyle {
    int ONLINE = 0;
    int UNSPLASH = 1;
    int GALLERY = 2;
    int MINE_STICKER = 3;
}
