package quanodor;

/**
 * Strengths of the enhance tools, 0 (off) to 100: tone, brightness and edge. A new instance is the
 * automatic setting.
 */
public class EnhanceParams {
    public int tone;
    public int brightness;
    public int edge;

    public EnhanceParams copy() {
        EnhanceParams params = new EnhanceParams();
        params.tone = tone;
        params.brightness = brightness;
        params.edge = edge;
        return params;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EnhanceParams)) {
            return false;
        }
        EnhanceParams p = (EnhanceParams) o;
        return p.tone == tone && p.brightness == brightness && p.edge == edge;
    }

    @Override
    public int hashCode() {
        return (tone * 31 + brightness) * 31 + edge;
    }
}
