// Stand-in for the native-ad bridge SDK's ad root container (org.avengers.bridge): a plain FrameLayout.
package org.avengers.bridge.openapi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AvengersNativeAdContainer extends FrameLayout {
    public AvengersNativeAdContainer(Context context) {
        super(context);
    }

    public AvengersNativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
