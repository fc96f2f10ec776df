/*
 * Builds a UnifiedNetworkDelegate from the given Android context, adding nothing.
 */
package quanodor;

import android.content.Context;

public class ContextHelper extends UnifiedNetworkDelegate {
    public ContextHelper(Context context) {
        super(context);
    }
}
