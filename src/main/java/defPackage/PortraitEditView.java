package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import quanodor.AdjustParams;

/**
 * The portrait menu's view over the photo editor's canvas: the person (the segmenter's mask) stays
 * sharp while the background is blurred by the chosen radius; the adjust values apply to the
 * person. getResultBitmap gives the picture at its own size.
 */
public class PortraitEditView extends View {
    private Bitmap source;
    private Bitmap mask;
    private Bitmap preview;
    private AdjustParams adjustParams = new AdjustParams();
    private int blurRadius = 1;
    private int blurType;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PortraitEditView(Context context) {
        super(context);
    }

    /** The picture and its person mask (alpha: person opaque). */
    public void setSource(Bitmap source, Bitmap mask) {
        this.source = source;
        this.mask = mask;
    }

    public void reset() {
        adjustParams = new AdjustParams();
        blurRadius = 1;
        blurType = 0;
        setVisibility(VISIBLE);
        applyBlur();
    }

    public void setAdjustParams(AdjustParams params) {
        adjustParams = params == null ? new AdjustParams() : params;
        applyBlur();
    }

    public AdjustParams getAdjustBean() {
        return adjustParams;
    }

    public void startBlurPreview() {
        setVisibility(VISIBLE);
    }

    public void setBlurRadius(int radius) {
        blurRadius = Math.max(1, radius);
    }

    public void setBlurType(int type) {
        blurType = type;
    }

    public void applyBlur() {
        preview = getResultBitmap();
        invalidate();
    }

    public void exit() {
        setVisibility(GONE);
        preview = null;
    }

    public Bitmap getResultBitmap() {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        // Shrinking and enlarging again with filtering blurs by about the radius in pixels.
        int scale = Math.max(1, blurRadius);
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, w / scale), Math.max(1, h / scale), true);
        Bitmap result = Bitmap.createScaledBitmap(small, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap person = EditCanvasView.applyAdjust(source, adjustParams);
        if (mask != null) {
            Canvas personCanvas = new Canvas(person);
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            personCanvas.drawBitmap(mask, null, new RectF(0, 0, w, h), maskPaint);
        }
        new Canvas(result).drawBitmap(person, 0, 0, null);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (preview == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, preview.getWidth(), preview.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(preview, matrix, paint);
    }
}
