package com.fennomex.camera.lite.cutout.ui.tab;

/**
 * The add entry of the cutout editor's layer bar that the user last came in by (cutout 23103,
 * image 23104, sticker 23105, status 23106, text 23107); 0 after the editor opens.
 */
public class CutoutEntrance {
    public static int source;
}
