// Stand-in for the native-ad bridge SDK's static ad view holder under its minified name b (org.avengers.bridge).
package org.avengers.bridge.openapi.widget;

import android.view.ViewGroup;

public class b extends AvengersNativeStaticView {
    b(ViewGroup root, AvengersNativeViewBinder binder) {
        super(root, binder);
    }

    public static b a(ViewGroup root, AvengersNativeViewBinder binder) {
        return new b(root, binder);
    }
}
