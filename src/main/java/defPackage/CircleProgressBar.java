/*
 * An indeterminate ProgressBar whose start and stop only toggle visibility. The spinning comes
 * from the indeterminate mode set in the constructor, and GONE frees its layout space.
 */
package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/** A spinning progress circle that shows while work runs. */
public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startProgress() {
        setVisibility(View.VISIBLE);
    }

    public void stopProgress() {
        setVisibility(View.GONE);
    }
}
