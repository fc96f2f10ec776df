package org.lib.alexcommonproxy;

import android.os.Build;
import android.os.Bundle;

/** Stand-in for the analytics proxy's common parameters: the device's model and Android level. */
public class a {
    public static void a(Bundle bundle) {
        bundle.putString("model_s", Build.MODEL);
        bundle.putInt("sdk_l", Build.VERSION.SDK_INT);
    }
}
