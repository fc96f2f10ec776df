// Stand-in for the native-ad bridge SDK's media view (org.avengers.bridge): a plain FrameLayout
// that layouts place and ad binders look up; ads never fill, so nothing is drawn into it.
package org.avengers.bridge.openapi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AvengersNativeMediaView extends FrameLayout {
    public AvengersNativeMediaView(Context context) {
        super(context);
    }

    public AvengersNativeMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
