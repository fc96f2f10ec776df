/*
 * Source-retained int constants naming a drawer's position: top, bottom, or being dragged.
 */
package com.fennomex.camera.lite.store.view;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DrawerStyle {
    int TOP = 0;
    int BOTTOM = 1;
    int DRAGGING = 2;
}
