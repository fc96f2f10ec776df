package quanodor;

import android.graphics.PorterDuff;

/**
 * How a layer is composited: a PorterDuff mode (null draws normally) and the opacity in percent.
 */
public class BlendParams {
    public PorterDuff.Mode mode;
    public int opacity = 100;

    public PorterDuff.Mode getMode() {
        return mode;
    }

    public PorterDuff.Mode getBlendMode() {
        return mode;
    }

    public void setMode(PorterDuff.Mode mode) {
        this.mode = mode;
    }

    public BlendParams copy() {
        BlendParams params = new BlendParams();
        params.mode = mode;
        params.opacity = opacity;
        return params;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlendParams && ((BlendParams) o).mode == mode && ((BlendParams) o).opacity == opacity;
    }

    @Override
    public int hashCode() {
        return (mode == null ? 0 : mode.hashCode()) * 31 + opacity;
    }
}
