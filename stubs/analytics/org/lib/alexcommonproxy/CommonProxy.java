package org.lib.alexcommonproxy;

import android.os.Bundle;

/** Stand-in for the analytics proxy: a category/action event through the analytics stand-in. */
public class CommonProxy {
    public static void logEvent(String category, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("category_s", category);
        bundle.putString("action_s", action);
        org.alex.analytics.a.a("proxy").log(0, bundle);
    }
}
