package common.widget.tab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip at the bottom of the cutout panels; it behaves as SlidingTabLayout.
 */
public class BottomTabLayout extends SlidingTabLayout {
    public BottomTabLayout(Context context) {
        super(context);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
