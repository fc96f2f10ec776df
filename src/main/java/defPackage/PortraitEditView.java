package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import quanodor.AdjustParams;

/**
 * The portrait menu's view over the photo editor's canvas: the person (the segmenter's mask) stays
 * sharp while the background is blurred by the chosen radius and blur type (0 none, 1 all of it,
 * 101 all but a centred circle, 102 all but a centred band); the adjust values apply to the person
 * on the portrait menu's scale (brightness 0-100, 50 unchanged; edge 0-100 softens the person's
 * outline). getResultBitmap gives the picture at its own size.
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
        adjustParams = neutral();
        blurRadius = 1;
        blurType = 0;
        setVisibility(VISIBLE);
        applyBlur();
    }

    public void setAdjustParams(AdjustParams params) {
        adjustParams = params == null ? neutral() : params;
        applyBlur();
    }

    public AdjustParams getAdjustBean() {
        return adjustParams;
    }

    private static AdjustParams neutral() {
        AdjustParams params = new AdjustParams();
        params.brightness = 50;
        return params;
    }

    /** "Auto": the brightness that brings the person's mean lightness to mid grey. */
    public void autoEnhance() {
        if (source == null) {
            return;
        }
        long sum = 0;
        int count = 0;
        int step = Math.max(1, Math.min(source.getWidth(), source.getHeight()) / 64);
        for (int y = 0; y < source.getHeight(); y += step) {
            for (int x = 0; x < source.getWidth(); x += step) {
                if (mask != null && Color.alpha(mask.getPixel(x * mask.getWidth() / source.getWidth(),
                        y * mask.getHeight() / source.getHeight())) < 128) {
                    continue;
                }
                int c = source.getPixel(x, y);
                sum += (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                count++;
            }
        }
        if (count > 0) {
            float mean = sum / (count * 255f);
            adjustParams.brightness = Math.max(0, Math.min(100, Math.round(100 - 100 * mean)));
        }
        applyBlur();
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
        Bitmap result = blur(source, blurType == 0 ? 1 : blurRadius).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        if (blurType == 101 || blurType == 102) {
            // The focus area stays sharp: a centred circle, or a centred band a third of the height.
            Path focus = new Path();
            if (blurType == 101) {
                focus.addCircle(w / 2f, h / 2f, Math.min(w, h) / 3f, Path.Direction.CW);
            } else {
                focus.addRect(0, h / 3f, w, h * 2 / 3f, Path.Direction.CW);
            }
            canvas.save();
            canvas.clipPath(focus);
            canvas.drawBitmap(source, 0, 0, null);
            canvas.restore();
        }
        AdjustParams personParams = new AdjustParams();
        personParams.brightness = (adjustParams.brightness - 50) / 50f;
        Bitmap person = EditCanvasView.applyAdjust(source, personParams);
        if (mask != null) {
            Canvas personCanvas = new Canvas(person);
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            Bitmap edge = blur(mask, 1 + Math.round(adjustParams.highlights / 10));
            personCanvas.drawBitmap(edge, null, new RectF(0, 0, w, h), maskPaint);
        }
        canvas.drawBitmap(person, 0, 0, null);
        return result;
    }

    private static Bitmap blur(Bitmap bitmap, int scale) {
        if (scale <= 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, w / scale), Math.max(1, h / scale), true);
        return Bitmap.createScaledBitmap(small, w, h, true);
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
