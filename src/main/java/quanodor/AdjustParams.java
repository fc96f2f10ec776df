/*
 * Holds adjustment values with neutral defaults, and isAdjusted reports whether any field differs
 * from them.
 */
package quanodor;

public class AdjustParams {
    public float brightness = 0.0f;
    public float contrast = 1.0f;
    public float saturation = 0.0f;
    public float sharpness = 1.0f;
    public float hue = 0.0f;
    /**
     * 5000 is the neutral temperature; AdjustRenderer adds its white-balance filter only when the
     * value differs from it.
     */
    public float temperature = 5000.0f;
    public float highlights = 0.0f;

    public AdjustParams() {
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public boolean isAdjusted() {
        // The comparisons are exact, so even a tiny drift from a neutral value counts as adjusted.
        return !((double) brightness == 0.0d && (double) contrast == 1.0d && (double) saturation == 0.0d
                && (double) sharpness == 1.0d && (double) hue == 0.0d
                && (double) temperature == 5000.0d
                && (double) highlights == 0.0d);
    }
}
