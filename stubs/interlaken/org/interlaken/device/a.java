package org.interlaken.device;

import android.content.Context;

/**
 * Stand-in for the org.interlaken device-id SDK's shortened init (not served): it keeps the
 * application context; no device id is gathered on this host.
 */
public final class a {
    private static volatile Context context;

    private a() {
    }

    public static void a(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
