package quanodor;

/** Stand-in for the GL renderer's layer description carried by a RenderOperation. */
public class RenderLayer {
    private final RenderParams params = new RenderParams();
    private int index = -1;
    private int layerId;

    public RenderParams params() {
        return params;
    }

    public RenderParams getParams() {
        return params;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public int getLayerId() {
        return layerId;
    }

    @Override
    public String toString() {
        return "RenderLayer{id=" + layerId + ",index=" + index + "," + params + "}";
    }
}
