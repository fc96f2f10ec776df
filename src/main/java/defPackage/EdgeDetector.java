/*
 * Builds an edge mask from a bitmap's alpha channel. loadBitmap must run first: it copies each
 * pixel's alpha, 0 to 255, into alphaMap row by row. createMask takes the absolute value of a 2x2
 * difference at each interior pixel, scales the results so the largest becomes 255, and marks the
 * pixels at or above threshold. release makes createMask return null at its next check, and
 * clearData drops alphaMap, so createMask needs loadBitmap again after it.
 */
package defPackage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class EdgeDetector {
    int[] alphaMap;
    int height;
    int width;
    int pixelCount;

    int threshold = -1;

    boolean released = false;

    public EdgeDetector(int threshold) {
        this.threshold = threshold;
    }

    public void loadBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixelCount = width * height;
        int[] pixels = new int[width * height];
        int pos = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[pos++] = bitmap.getPixel(x, y);
            }
        }
        alphaMap = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The unsigned shift keeps alpha in 0 to 255, whereas a signed shift would turn opaque
            // pixels negative.
            alphaMap[i] = (pixels[i] & 0xFF000000) >>> 24;
        }
    }

    public Bitmap createMask() {
        if (released) return null;
        int[] maskPixels = new int[width * height];
        float[] gradient = computeGradient();
        float maxGradient = gradient[0];
        for (int i = 1; i < gradient.length; i++) {
            if (gradient[i] > maxGradient) {
                maxGradient = gradient[i];
            }
        }
        float gradientCoefficient = 255.0F / maxGradient;
        int[][] mask = new int[width][height];
        // A negative threshold leaves every mask pixel 0, and the outer rows and columns are never
        // set, so they stay 0 at any threshold.
        if (threshold >= 0) {
            for (int y = 1; y < height - 1; y++) {
                for (int x = 1; x < width - 1; x++) {
                    int val = Math.round(gradient[y * width + x] * gradientCoefficient);
                    mask[x][y] = (val >= threshold) ? Color.parseColor("#FF2D67") : Color.parseColor("#00000000");
                }
            }
        }

        int pos = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                maskPixels[pos++] = mask[x][y];
            }
        }
        if (released) return null;
        Bitmap bitmap = Bitmap.createBitmap(maskPixels, width, height, Bitmap.Config.ALPHA_8);
        if (released) return null;
        return bitmap;
    }

    public int getValue(int x, int y) {
        return this.alphaMap[y * width + x];
    }

    protected float[] computeGradient() {
        float[] gradient = new float[pixelCount];
        // The loops stop one short of the far edges because computeLaplacian reads x + 1 and y +
        // 1.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int laplacianValue = computeLaplacian(x, y);
                gradient[y * width + x] = (float) Math.abs(laplacianValue);
            }
        }
        return gradient;
    }

    protected final int computeLaplacian(int x, int y) {
        // On a 2x2 block with alpha 255 on the top row and 0 below, this gives 255 - 0 + 255 - 0 =
        // 510, while a flat block gives 0.
        return getValue(x, y) - getValue(x + 1, y + 1) + getValue(x + 1, y) - getValue(x, y + 1);
    }

    public void clearData() {
        alphaMap = null;
    }

    public void release() {
        this.released = true;
    }
}
