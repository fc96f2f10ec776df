package quanodor;

import android.graphics.Bitmap;

/**
 * Stand-in for the renderer library's single-filter renderer (GL): it holds the filter and the
 * input picture. No shader runs without GL, so what it renders is the input picture itself.
 */
public class FilterRenderer2 {
    public enum ScaleMode {
        CENTER_CROP, FIT_CENTER
    }

    private final ImageFilter filter;
    private ScaleMode scaleMode = ScaleMode.FIT_CENTER;
    private Bitmap image;

    public FilterRenderer2(ImageFilter filter) {
        this.filter = filter;
    }

    public void setScaleType(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = bitmap;
    }

    Bitmap getImage() {
        return image;
    }

    public void release() {
        image = null;
    }
}
