package defPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.ptu.photoeditor.R;

/**
 * SuccessDialog's tick: startTickAnim draws the check mark stroke by stroke (the short leg, then
 * the long one), telling the listener when the drawing starts and ends.
 */
public class SuccessTickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.success_stroke_color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void startTickAnim(Animation.AnimationListener listener) {
        progress = 0;
        Animation tick = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                progress = interpolatedTime;
                invalidate();
            }
        };
        tick.setDuration(750);
        tick.setAnimationListener(listener);
        startAnimation(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The tick runs from (0.25, 0.5) down to (0.42, 0.68), then up to (0.75, 0.32) of the view.
        float x0 = w * 0.25f, y0 = h * 0.5f, x1 = w * 0.42f, y1 = h * 0.68f, x2 = w * 0.75f, y2 = h * 0.32f;
        float shortLeg = Math.min(progress / 0.4f, 1f);
        canvas.drawLine(x0, y0, x0 + (x1 - x0) * shortLeg, y0 + (y1 - y0) * shortLeg, paint);
        if (progress > 0.4f) {
            float longLeg = (progress - 0.4f) / 0.6f;
            canvas.drawLine(x1, y1, x1 + (x2 - x1) * longLeg, y1 + (y2 - y1) * longLeg, paint);
        }
    }
}
