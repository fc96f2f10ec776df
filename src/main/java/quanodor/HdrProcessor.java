package quanodor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;

/**
 * Single-shot HDR of the camera: tone-maps the first bitmap of the list with a Reinhard curve
 * that lifts the shadows and keeps white, and puts the result in slot 0.
 */
public class HdrProcessor {
    public enum ToneMapAlgorithm {
        TONEMAPALGORITHM_REINHARD
    }

    public HdrProcessor(Context context) {
    }

    /**
     * @param hdrAlpha strength of the curve; nTiles scales it (more tiles, more local lift).
     */
    public void process(List<Bitmap> bitmaps, boolean releaseInputs, Object sortCallback, boolean assumeSorted,
                        Object output, float hdrAlpha, int nTiles, ToneMapAlgorithm algorithm) {
        if (bitmaps == null || bitmaps.isEmpty() || bitmaps.get(0) == null) {
            return;
        }
        Bitmap in = bitmaps.get(0);
        int w = in.getWidth();
        int h = in.getHeight();
        int[] pixels = new int[w * h];
        in.getPixels(pixels, 0, w, 0, 0, w, h);
        float k = hdrAlpha * Math.max(1, nTiles);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), map(Color.red(c), k), map(Color.green(c), k), map(Color.blue(c), k));
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        if (releaseInputs && in != out) {
            in.recycle();
        }
        bitmaps.set(0, out);
    }

    private static int map(int channel, float k) {
        float v = channel / 255f;
        return Math.round(255f * v * (1 + k) / (1 + k * v));
    }

    public void release() {
    }
}
