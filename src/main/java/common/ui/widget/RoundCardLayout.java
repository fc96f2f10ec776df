/*
 * Clips its children to rounded corners whose radius is 8dp turned into pixels by the display
 * density, so a density of 2.0 gives 16 pixels.
 */
package common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import quanodor.RoundOutlineProvider;

/** A frame whose children are clipped to rounded corners (8dp). */
public class RoundCardLayout extends FrameLayout {
    public RoundCardLayout(Context context) {
        this(context, null);
    }

    public RoundCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new RoundOutlineProvider(8 * getResources().getDisplayMetrics().density));
        // Without this flag the outline only shapes the shadow and the children still draw square
        // corners.
        setClipToOutline(true);
    }
}
