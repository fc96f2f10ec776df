/*
 * start shows the count and posts tick one second later; each tick lowers the count by one, and
 * when it reaches zero or below it hides the view and calls takePhotoNow once. start(3) shows 3,
 * 2, 1 and shoots after three seconds. cancel removes the pending tick, so no shot follows.
 */
package app;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** The self-timer: counts down the seconds on screen, then asks for the shot. */
public class CountDownView extends TextView {

    public interface Listener {
        void takePhotoNow();
    }

    private Listener listener;
    private int remaining;
    private boolean counting;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            // start(0) or a negative count still waits one second before it shoots.
            if (remaining <= 0) {
                counting = false;
                setVisibility(GONE);
                if (listener != null) listener.takePhotoNow();
            } else {
                setText(String.valueOf(remaining));
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(96);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isCounting() {
        return counting;
    }

    public void start(int seconds) {
        // A pending tick is removed first, so a restart never runs two countdowns at once.
        removeCallbacks(tick);
        remaining = seconds;
        counting = true;
        setText(String.valueOf(seconds));
        setVisibility(VISIBLE);
        postDelayed(tick, 1000);
    }

    public void cancel() {
        removeCallbacks(tick);
        counting = false;
        setVisibility(GONE);
    }
}
