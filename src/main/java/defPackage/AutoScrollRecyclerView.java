/*
 * Scrolling is driven by one Runnable posted on the view's own handler. Each frame of about 16 ms
 * moves the list 2 px to the right, roughly 125 px a second, until the running flag drops.
 */
package defPackage;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal list that keeps scrolling by itself between startAutoScroll and stopAutoScroll.
 */
public class AutoScrollRecyclerView extends RecyclerView {
    private static final long FRAME_MS = 16;
    private static final int STEP_PX = 2;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The flag is checked before re-posting, so the loop ends once it drops.
            if (running) {
                scrollBy(STEP_PX, 0);
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public AutoScrollRecyclerView(Context context) {
        super(context);
    }

    public AutoScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // This guard keeps a second start from queuing a second loop that would double the speed.
        if (!running) {
            running = true;
            postDelayed(step, FRAME_MS);
        }
    }

    public void stopAutoScroll() {
        running = false;
        removeCallbacks(step);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach clears the queued step, so it does not keep running off screen.
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
