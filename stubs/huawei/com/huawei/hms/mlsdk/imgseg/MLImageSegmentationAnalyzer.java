package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

/**
 * Stand-in (see MLAnalyzerFactory): segments the simplest way, as the server stand-in's face cutout
 * does: a pixel belongs to the subject when its colour is far (more than CUT_DISTANCE) from the mean
 * colour of the picture's border. The foreground is the picture with everything else transparent;
 * a picture without any such pixel, or no picture, fails.
 */
public class MLImageSegmentationAnalyzer {
    static final int CUT_DISTANCE = 60;

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        Bitmap picture = frame == null ? null : frame.getPreviewBitmap();
        if (picture == null || picture.isRecycled()) {
            return Task.failed(new IllegalArgumentException("no picture"));
        }
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x += (y == 0 || y == h - 1) ? 1 : Math.max(1, w - 1)) {
                int c = pixels[y * w + x];
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                count++;
            }
        }
        boolean found = false;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            double dr = Color.red(c) - r / (double) count, dg = Color.green(c) - g / (double) count,
                    db = Color.blue(c) - b / (double) count;
            if (Math.sqrt(dr * dr + dg * dg + db * db) > CUT_DISTANCE) {
                pixels[i] = c | 0xFF000000;
                found = true;
            } else {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        if (!found) {
            return Task.failed(new IllegalStateException("no subject"));
        }
        Bitmap foreground = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        foreground.setPixels(pixels, 0, w, 0, 0, w, h);
        return Task.succeeded(new MLImageSegmentation(foreground));
    }

    public void stop() {
    }
}
