package quanodor;

import android.view.ViewGroup;

/** Layout helpers for view groups whose children change after they were laid out. */
public class ViewGroupUtils {
    /** Lays the group out again, so a pager given its adapter late measures its pages. */
    public static void adjustLayout(ViewGroup group) {
        group.requestLayout();
        group.invalidate();
    }
}
