package org.hercules.prm;

import android.content.Context;

/** Stand-in: PermissionManager in the SDK's shortened spelling. */
public class b {

    private final Context context;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public a a(String permission) {
        return PermissionManager.granted(context, permission) ? a.FLAG_PERMISSIOIN_ACCEPT : a.FLAG_PERMISSION_DENIED;
    }
}
