package com.belsaren.quanodor.free.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native library "faceCV" behind FaceCVUtil's native faceAging (the maker's own
 * library, not served, and no native code runs in this host): Robolectric, the app's host here,
 * binds FaceCVUtil to it (src/test/resources/robolectric.properties, "shadows"). It ages the face
 * whose landmarks (x, y pairs) are given: inside the ellipse of the landmarks' box the picture
 * fades toward grey by alpha, and the wrinkle mask, stretched over the box, darkens it where the
 * mask is opaque.
 */
@Implements(FaceCVUtil.class)
public class FaceCVNative {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static void faceAging(Bitmap maskbm, Bitmap dstbm, float[] landmark, int landmarkLength, float alpha) {
        if (dstbm == null || landmark == null || landmarkLength < 2) return;
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (int i = 0; i + 1 < landmarkLength; i += 2) {
            left = Math.min(left, landmark[i]);
            right = Math.max(right, landmark[i]);
            top = Math.min(top, landmark[i + 1]);
            bottom = Math.max(bottom, landmark[i + 1]);
        }
        int x0 = Math.max(0, (int) left), y0 = Math.max(0, (int) top);
        int x1 = Math.min(dstbm.getWidth(), (int) Math.ceil(right)), y1 = Math.min(dstbm.getHeight(), (int) Math.ceil(bottom));
        if (x1 <= x0 || y1 <= y0) return;
        float cx = (left + right) / 2, cy = (top + bottom) / 2, rx = (right - left) / 2, ry = (bottom - top) / 2;
        int w = x1 - x0;
        int[] px = new int[w * (y1 - y0)];
        dstbm.getPixels(px, 0, w, x0, y0, w, y1 - y0);
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                float dx = (x - cx) / rx, dy = (y - cy) / ry;
                if (dx * dx + dy * dy > 1) continue;
                int i = (y - y0) * w + x - x0, c = px[i];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                int grey = (r * 299 + g * 587 + b * 114) / 1000;
                float dark = 1f;
                if (maskbm != null) {
                    int m = maskbm.getPixel(Math.min(maskbm.getWidth() - 1, (int) ((x - left) * maskbm.getWidth() / (right - left))),
                            Math.min(maskbm.getHeight() - 1, (int) ((y - top) * maskbm.getHeight() / (bottom - top))));
                    dark = 1f - alpha * Color.alpha(m) / 255f * (1f - Color.red(m) / 255f);
                }
                px[i] = Color.argb(Color.alpha(c), age(r, grey, alpha, dark), age(g, grey, alpha, dark), age(b, grey, alpha, dark));
            }
        }
        dstbm.setPixels(px, 0, w, x0, y0, w, y1 - y0);
    }

    private static int age(int channel, int grey, float alpha, float dark) {
        return Math.max(0, Math.min(255, Math.round((channel + (grey - channel) * alpha) * dark)));
    }
}
