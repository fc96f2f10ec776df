/*
 * Draws a yellow focus circle at a tapped point and, beside it, a vertical brightness track with a
 * knob, both hidden three seconds after the last change. showFocus places the ring and tells the
 * listener. showBrightness and setBrightness only add or move the track, which is drawn only while
 * the ring is shown. hide and resetFocusState clear both flags and cancel the pending hide.
 */
package defPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus ring of the camera preview, with the brightness bar beside it. A tap shows the ring
 * at that point; the brightness (0..100, 50 neutral) shows as a bar the user drags.
 */
public class FocusView extends View {

    public interface Listener {
        /** The ring was shown: the top bar's open menus close. */
        void resetTopBar();
    }

    private static final int RING_DP = 36;
    private Listener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean focusShown;
    private boolean brightnessShown;
    private int brightness = 50;
    private float focusX;
    private float focusY;
    private int iconRotation;
    private final Runnable hideRunnable = this::hide;

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the ring at the touch; false when the point is outside this view. */
    public boolean showFocus(int x, int y, int brightness) {
        // Edges count as inside: a tap at exactly getWidth() or getHeight() is accepted.
        if (x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
            return false;
        }
        focusX = x;
        focusY = y;
        this.brightness = brightness;
        focusShown = true;
        if (listener != null) listener.resetTopBar();
        // Each show restarts the three-second timer, so repeated taps keep the ring up.
        scheduleHide();
        invalidate();
        return true;
    }

    /**
     * Only sets a flag; the track appears only when the ring is also shown, since onDraw returns
     * early otherwise.
     */
    public void showBrightness() {
        brightnessShown = true;
        scheduleHide();
        invalidate();
    }

    public boolean isBrightnessShown() {
        return brightnessShown;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        this.brightness = Math.max(0, Math.min(100, brightness));
        scheduleHide();
        invalidate();
    }

    /** Brightness back to neutral and the ring hidden. */
    public void resetFocusState() {
        brightness = 50;
        hide();
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        focusShown = false;
        brightnessShown = false;
        invalidate();
    }

    public void setIconRotation(int rotation) {
        iconRotation = rotation;
        invalidate();
    }

    private void scheduleHide() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 3000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!focusShown) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = RING_DP * density;
        canvas.save();
        // The rotation pivots on the focus point, so the ring stays in place and only the track
        // beside it swings round.
        canvas.rotate(iconRotation, focusX, focusY);
        canvas.drawCircle(focusX, focusY, radius, paint);
        if (brightnessShown) {
            float barX = focusX + radius + 12 * density;
            float top = focusY - radius;
            float bottom = focusY + radius;
            canvas.drawLine(barX, top, barX, bottom, paint);
            // Maps brightness onto the track from the bottom up: 0 puts the knob at the bottom, 50
            // at the ring's centre height, and 100 at the top.
            float level = bottom - (bottom - top) * brightness / 100f;
            canvas.drawCircle(barX, level, 5 * density, paint);
        }
        canvas.restore();
    }
}
