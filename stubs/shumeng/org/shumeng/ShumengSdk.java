// Stand-in for the device-fingerprint SDK (org.shumeng): no fingerprint service is reached here,
// so the id is empty.
package org.shumeng;

import android.content.Context;

public class ShumengSdk {
    public static String getId(Context context, String channelId, String extra) {
        return "";
    }
}
