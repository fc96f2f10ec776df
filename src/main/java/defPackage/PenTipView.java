package defPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Shows the size of the eraser/brush tip: a circle of the tip's radius in the middle of the view. */
public class PenTipView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int tipSize;

    public PenTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        ring.setColor(Color.WHITE);
    }

    /** The tip's radius in pixels. */
    public void setTipSize(int size) {
        tipSize = size;
        invalidate();
    }

    public int getTipSize() {
        return tipSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tipSize <= 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, tipSize, fill);
        canvas.drawCircle(cx, cy, tipSize, ring);
    }
}
