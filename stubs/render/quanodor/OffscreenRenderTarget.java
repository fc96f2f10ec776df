package quanodor;

import android.graphics.Bitmap;

/**
 * Stand-in for the renderer library's offscreen render target (GL pbuffer): getBitmap gives the
 * renderer's picture at the target size, drawn without any shader.
 */
public class OffscreenRenderTarget {
    private final int width;
    private final int height;
    private FilterRenderer2 renderer;

    public OffscreenRenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(FilterRenderer2 renderer) {
        this.renderer = renderer;
    }

    public Bitmap getBitmap() {
        Bitmap image = renderer == null ? null : renderer.getImage();
        if (image == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    public void destroy() {
        renderer = null;
    }
}
