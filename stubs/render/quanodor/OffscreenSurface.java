package quanodor;

/** Stand-in for the renderer library's offscreen (pbuffer) surface: render() draws one frame. */
public class OffscreenSurface {
    private BaseRenderer renderer;

    public OffscreenSurface(int width, int height) {
    }

    public void setRenderer(BaseRenderer renderer) {
        this.renderer = renderer;
    }

    public void render() {
        if (renderer != null) {
            renderer.drawFrame();
        }
    }

    public void release() {
        renderer = null;
    }
}
