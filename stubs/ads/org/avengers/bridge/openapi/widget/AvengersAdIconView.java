// Stand-in for the native-ad bridge SDK's icon view (org.avengers.bridge): a plain FrameLayout.
package org.avengers.bridge.openapi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AvengersAdIconView extends FrameLayout {
    public AvengersAdIconView(Context context) {
        super(context);
    }

    public AvengersAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
