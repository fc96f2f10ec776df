package quanodor;

import android.graphics.Bitmap;

/** Stand-in for one of the GL renderer's layer slots: the bitmap it shows and where (an NDC quad). */
public class LayerBitmap {
    private Bitmap bitmap;
    private RectQuad rect;
    private int layerId;
    private boolean enabled = true;

    public Bitmap bitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public RectQuad rect() {
        return rect;
    }

    public void setRect(RectQuad rect) {
        this.rect = rect;
    }

    public int getLayerId() {
        return layerId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
