package quanodor;

import android.content.Context;

/**
 * A remote-configured share of devices: a device falls in one of 100 buckets (from its device
 * id, so always the same one) and the gate is open when the bucket is below the percent.
 */
public final class FeatureGate {
    private FeatureGate() {
    }

    /** False without a context or at 0 percent; true at 100. */
    public static boolean isEnabled(Context context, int percent) {
        if (context == null || percent <= 0) {
            return false;
        }
        return percent >= 100 || Math.floorMod(AppContext.getDeviceId().hashCode(), 100) < percent;
    }
}
