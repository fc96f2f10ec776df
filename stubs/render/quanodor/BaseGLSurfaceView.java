package quanodor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the GL texture view the layer surface is built on. GL does not run under
 * Robolectric, so no GL thread or EGL context is made: requestRender has the RenderEngine apply
 * its queued operations on the UI thread, and getBitmap is the engine's composite.
 */
public class BaseGLSurfaceView extends View {
    private RenderEngine renderer;
    private boolean renderPosted;

    public BaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEGLContextClientVersion(int version) {
    }

    public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
    }

    public void setRenderMode(int mode) {
    }

    public void setRenderer(RenderEngine renderer) {
        this.renderer = renderer;
    }

    public void requestRender() {
        if (renderer == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            renderer.drawFrame();
            invalidate();
        } else if (!renderPosted) {
            renderPosted = true;
            post(() -> {
                renderPosted = false;
                requestRender();
            });
        }
    }

    public Bitmap getBitmap() {
        return renderer == null ? null : renderer.composite(true);
    }

    /** Drops what the surface holds (the engine's slots). */
    public void recycleTexture() {
        if (renderer != null) {
            renderer.release();
        }
    }
}
