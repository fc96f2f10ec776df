package quanodor;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * How a zoomable image view places its picture before any zoom.
 */
public final class ImageDisplayHelper {

    public enum DisplayType {
        /** The whole picture, centred and as large as fits. */
        FIT_TO_SCREEN,
        /** The picture fills the view, cropped at the centre. */
        CENTER_CROP
    }

    private ImageDisplayHelper() {
    }

    /**
     * The matrix that places a picture of dw x dh in a view of vw x vh.
     */
    public static Matrix baseMatrix(DisplayType type, float dw, float dh, float vw, float vh) {
        Matrix m = new Matrix();
        if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) {
            return m;
        }
        if (type == DisplayType.CENTER_CROP) {
            float scale = Math.max(vw / dw, vh / dh);
            m.setScale(scale, scale);
            m.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        } else {
            m.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        return m;
    }
}
