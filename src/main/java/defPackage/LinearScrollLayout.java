/*
 * Forwards each scroll change of this layout to one optional listener, passing only the new
 * vertical offset.
 */
package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports its vertical scroll position to a listener.
 */
public class LinearScrollLayout extends LinearLayout {
    public interface OnLinearScrollListener {
        void onLinearScroll(int scrollY);
    }

    private OnLinearScrollListener listener;

    public LinearScrollLayout(Context context) {
        super(context);
    }

    public LinearScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLinearScrollListener(OnLinearScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener, scrolling is simply not reported. The horizontal offsets and the
        // previous vertical offset are dropped.
        if (listener != null) {
            listener.onLinearScroll(t);
        }
    }
}
