package com.huawei.hms.mlsdk.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.common.MLPosition;
import java.io.IOException;

/**
 * Stand-in (see MLAnalyzerFactory): finds a face the simplest way, as the largest connected
 * region of skin-toned pixels on a 64-cell grid over the picture; a region of fewer than
 * MIN_CELLS cells is no face. The face's points (POINTS of them, more than the 849 that
 * FaceDetector.extractLandmarks reads) lie on the outline of the ellipse in the region's box,
 * each a golden angle on from the one before, so that any few of them spread around the face.
 */
public class MLFaceAnalyzer {
    static final int GRID = 64;
    static final int MIN_CELLS = 40;
    static final double GOLDEN_ANGLE = Math.PI * (3 - Math.sqrt(5));
    static final int POINTS = 870;

    public SparseArray<MLFace> analyseFrame(MLFrame frame) {
        SparseArray<MLFace> faces = new SparseArray<>();
        Bitmap bitmap = frame.getPreviewBitmap();
        if (bitmap == null) return faces;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cols = Math.min(GRID, w), rows = Math.min(GRID, h);
        boolean[] skin = new boolean[cols * rows];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                skin[r * cols + c] = isSkin(bitmap.getPixel((c * w + w / 2) / cols, (r * h + h / 2) / rows));
            }
        }
        // The largest 4-connected region of skin cells and its box (in cells).
        int[] best = null;
        int[] stack = new int[cols * rows];
        boolean[] seen = new boolean[cols * rows];
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) continue;
            int[] box = {cols, rows, -1, -1, 0};
            int top = 0;
            stack[top++] = start;
            seen[start] = true;
            while (top > 0) {
                int cell = stack[--top], c = cell % cols, r = cell / cols;
                box[0] = Math.min(box[0], c);
                box[1] = Math.min(box[1], r);
                box[2] = Math.max(box[2], c);
                box[3] = Math.max(box[3], r);
                box[4]++;
                int[] next = {c > 0 ? cell - 1 : -1, c < cols - 1 ? cell + 1 : -1, r > 0 ? cell - cols : -1, r < rows - 1 ? cell + cols : -1};
                for (int n : next) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        stack[top++] = n;
                    }
                }
            }
            if (best == null || box[4] > best[4]) best = box;
        }
        if (best == null || best[4] < MIN_CELLS) return faces;
        float left = best[0] * (float) w / cols, topY = best[1] * (float) h / rows;
        float right = (best[2] + 1) * (float) w / cols, bottom = (best[3] + 1) * (float) h / rows;
        MLFace face = new MLFace();
        float cx = (left + right) / 2, cy = (topY + bottom) / 2, rx = (right - left) / 2, ry = (bottom - topY) / 2;
        for (int i = 0; i < POINTS; i++) {
            double angle = i * GOLDEN_ANGLE;
            face.getAllPoints().add(new MLPosition(cx + rx * (float) Math.cos(angle), cy + ry * (float) Math.sin(angle)));
        }
        faces.put(0, face);
        return faces;
    }

    /** A common RGB rule for skin tones in daylight. */
    static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    public void stop() throws IOException {
    }
}
