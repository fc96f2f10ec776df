/*
 * Builder carries the text and gesture type into the private constructor, which builds the whole
 * overlay at once. It gets a translucent dark background, one white TextView and a click listener
 * that calls dismiss(). show() adds it full-size to the activity's decor view, and dismiss()
 * detaches it from whatever parent holds it.
 */
package quanodor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A one-time gesture tip over the whole screen (type 0 swipe up, 1 swipe sideways): a dimmed
 * layer with the tip's text; a tap anywhere closes it. It is found again by its tag.
 */
public class HandGestureView extends FrameLayout {

    public static final String TAG = "HandGestureViewTag";

    public static class Builder {
        private final Activity activity;
        private String text;
        private int gestureType;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setGestureType(int gestureType) {
            this.gestureType = gestureType;
            return this;
        }

        public HandGestureView build() {
            return new HandGestureView(activity, text, gestureType);
        }
    }

    private final Activity activity;
    private final int gestureType;

    private HandGestureView(Activity activity, String text, int gestureType) {
        super(activity);
        this.activity = activity;
        this.gestureType = gestureType;
        setTag(TAG);
        setBackgroundColor(0x99000000);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // 18 sp, the unit setTextSize uses by default.
        textView.setTextSize(18);
        // Type 0 puts the text at the bottom centre; every other value centres it.
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                gestureType == 0 ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.CENTER));
        // Being clickable, the overlay also takes every tap meant for views below it.
        setOnClickListener(v -> dismiss());
    }

    public int getGestureType() {
        return gestureType;
    }

    /** Shown over the activity's window (its decor view). */
    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Call once per view while it is detached; addView throws for a view that already has a
        // parent.
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
