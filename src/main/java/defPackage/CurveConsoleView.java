package defPackage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import quanodor.PointF2;

/**
 * The tone-curve console of the photo editor's curves menu (CurveFilterPanel): a row of the four
 * channels (0 all, 1 red, 2 green, 3 blue) over a square graph of the picked channel's curve.
 * Pressing the graph picks the control point nearest across, or adds one there, and dragging
 * moves it between its neighbours; each change hands the channel's points (0..1, left to right)
 * to the listener.
 */
public class CurveConsoleView extends View {
    private static final int[] CHANNEL_COLORS = {Color.WHITE, Color.RED, Color.GREEN, Color.rgb(60, 120, 255)};
    private static final String[] CHANNEL_NAMES = {"RGB", "R", "G", "B"};

    private final List<List<PointF2>> channels = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private PointChangeListener listener;
    private int channel;
    private PointF2 dragged;

    public CurveConsoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        initCurve();
    }

    public void setITouchPointChangeListener(PointChangeListener listener) {
        this.listener = listener;
    }

    /** Every channel back to the straight line from (0, 0) to (1, 1), the "all" channel picked. */
    public void initCurve() {
        channels.clear();
        for (int i = 0; i < CHANNEL_NAMES.length; i++) {
            List<PointF2> points = new ArrayList<>();
            points.add(new PointF2(0f, 0f));
            points.add(new PointF2(1f, 1f));
            channels.add(points);
        }
        channel = 0;
        invalidate();
    }

    private float rowHeight() {
        return 32 * density;
    }

    /** The graph: a square below the channel row, centred across. */
    private float[] graph() {
        float pad = 12 * density;
        float top = rowHeight() + pad / 2;
        float size = Math.max(1f, Math.min(getWidth() - 2 * pad, getHeight() - top - pad));
        float left = (getWidth() - size) / 2;
        return new float[]{left, top, size};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) CHANNEL_NAMES.length;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        for (int i = 0; i < CHANNEL_NAMES.length; i++) {
            paint.setColor(i == channel ? CHANNEL_COLORS[i] : Color.GRAY);
            paint.setFakeBoldText(i == channel);
            canvas.drawText(CHANNEL_NAMES[i], cell * i + cell / 2, rowHeight() * 0.7f, paint);
        }
        float[] g = graph();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i <= 4; i++) {
            float d = g[2] * i / 4;
            canvas.drawLine(g[0] + d, g[1], g[0] + d, g[1] + g[2], paint);
            canvas.drawLine(g[0], g[1] + d, g[0] + g[2], g[1] + d, paint);
        }
        List<PointF2> points = channels.get(channel);
        paint.setColor(CHANNEL_COLORS[channel]);
        paint.setStrokeWidth(2 * density);
        for (int i = 1; i < points.size(); i++) {
            PointF2 a = points.get(i - 1);
            PointF2 b = points.get(i);
            canvas.drawLine(x(g, a), y(g, a), x(g, b), y(g, b), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (PointF2 p : points) {
            canvas.drawCircle(x(g, p), y(g, p), 5 * density, paint);
        }
    }

    private static float x(float[] g, PointF2 p) {
        return g[0] + p.getX() * g[2];
    }

    private static float y(float[] g, PointF2 p) {
        return g[1] + (1f - p.getY()) * g[2];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < rowHeight()) {
            channel = Math.min(CHANNEL_NAMES.length - 1, (int) (event.getX() * CHANNEL_NAMES.length / getWidth()));
            dragged = null;
            invalidate();
            return true;
        }
        float[] g = graph();
        float px = Math.max(0f, Math.min(1f, (event.getX() - g[0]) / g[2]));
        float py = Math.max(0f, Math.min(1f, 1f - (event.getY() - g[1]) / g[2]));
        List<PointF2> points = channels.get(channel);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = pick(points, px);
                // falls through: the pressed point goes to the finger at once
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    int i = points.indexOf(dragged);
                    float min = i > 0 ? points.get(i - 1).getX() : 0f;
                    float max = i < points.size() - 1 ? points.get(i + 1).getX() : 1f;
                    // The end points keep their place across; the others stay between their neighbours.
                    if (i > 0 && i < points.size() - 1) {
                        dragged.setX(Math.max(min, Math.min(max, px)));
                    }
                    dragged.setY(py);
                    invalidate();
                    if (listener != null) {
                        listener.onPointChange(channel, points.toArray(new PointF2[0]));
                    }
                }
                return true;
            default:
                dragged = null;
                return true;
        }
    }

    /** The point within a tenth across of x, or a new one there in order. */
    private static PointF2 pick(List<PointF2> points, float x) {
        PointF2 nearest = null;
        for (PointF2 p : points) {
            if (Math.abs(p.getX() - x) < 0.1f && (nearest == null || Math.abs(p.getX() - x) < Math.abs(nearest.getX() - x))) {
                nearest = p;
            }
        }
        if (nearest != null) {
            return nearest;
        }
        int at = 0;
        while (at < points.size() && points.get(at).getX() < x) {
            at++;
        }
        PointF2 added = new PointF2(x, x);
        points.add(at, added);
        return added;
    }
}
