/*
 * Keeps three coordinate spaces apart: the view, the picture, and the mask, which is exactly the
 * picture's size. imageMatrix fits the picture centred into the view size (setViewSize, or the
 * measured size), and its inverse turns each touch, moved up by the offset, into picture pixels,
 * where the stroke is drawn into the mask at once and pushed onto the strokes stack on release.
 * startMask snapshots the mask that setMaskFrom writes, so undo and redo rebuild the mask from
 * that snapshot plus the remaining strokes in order. A size must come from setImageSize,
 * setBaseBitmap or a mask before touches paint, since a null mask turns touches away.
 */
package quanodor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import defPackage.CutoutItem;
import defPackage.IdGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart-crop mask painter: shows the picture (or the cut preview) fitted into the view, and
 * keeps a mask the size of the picture. The brush adds to the mask, the eraser removes from it;
 * strokes land {@link #getOffset()} pixels above the finger so that the finger does not hide
 * them. A mask found by the cut-out service is the starting point (applyMask); strokes after it
 * can be undone and redone.
 */
public class GraffitiView extends View {
    public interface GraffitiListener {
        void refreshState();

        /**
         * onRight is true when the finger is on the view's left half.
         */
        void onTouchPoint(float x, float y, boolean onRight);

        void onTouchRelease();

        void onPaintSizeChanged();

        void onLoadingFinish();
    }

    public interface OnDealFinishListener {
        void onDealFinish();
    }

    private static final int MAGNIFIER_SIZE = 240;
    private static final float DEFAULT_PAINT_SIZE = 40f;

    /**
     * Size is in mask pixels, not screen pixels, and erase picks the clearing paint, so replaying
     * a stroke after undo paints exactly what it painted first.
     */
    private static final class Stroke {
        final Path path = new Path();
        final float size;
        final boolean erase;

        Stroke(float size, boolean erase) {
            this.size = size;
            this.erase = erase;
        }
    }

    private final UndoRedoStateListener undoRedoListener;
    private GraffitiListener graffitiListener;
    private GraffitiListener loadingListener;

    /**
     * The full-size picture that cuts are made from; shownBitmap is only what is drawn and may be
     * a preview.
     */
    private Bitmap baseBitmap;
    private Bitmap shownBitmap;
    private boolean showingPreview;
    private Bitmap mask;
    /**
     * The mask as last set by setMaskFrom; null until then, and undo rebuilds from a clear mask in
     * that case.
     */
    private Bitmap startMask;
    private Canvas maskCanvas;
    /**
     * Committed strokes, oldest first; undone holds the strokes undo took, newest last, so redo
     * takes them back in reverse order.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    /**
     * The stroke under the finger; it is already in the mask but not yet in strokes, so undo
     * cannot reach it until release.
     */
    private Stroke current;

    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Maps picture pixels to view pixels; inverse maps touches back. Both stay identity until the
     * picture and view sizes are known.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverse = new Matrix();

    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float paintSize = DEFAULT_PAINT_SIZE;
    private boolean eraser;
    private boolean drawableOutside;
    /**
     * Pixels between the finger and the point painted; touch y minus offset is used everywhere.
     */
    private int offset;
    private boolean dashLineShown;
    private boolean fullLine;
    /**
     * Multiplies the overlay's alpha; the fade animation moves it from 0 to 1.
     */
    private float overlayAlpha = 1f;
    private ValueAnimator fadeAnimator;

    public GraffitiView(Context context, UndoRedoStateListener listener) {
        super(context);
        this.undoRedoListener = listener;
        initPaint();
    }

    public void setGraffitiListener(GraffitiListener listener) {
        this.graffitiListener = listener;
    }

    public void setLoadingListener(GraffitiListener listener) {
        this.loadingListener = listener;
    }

    public void initPaint() {
        for (Paint p : new Paint[]{brushPaint, erasePaint}) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setStrokeJoin(Paint.Join.ROUND);
        }
        brushPaint.setColor(Color.WHITE);
        // CLEAR turns mask pixels under the eraser fully transparent.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // SRC_IN keeps only the mask's alpha and fills it with one translucent colour, so the mask
        // shows as a tint over the picture.
        overlayPaint.setColorFilter(new PorterDuffColorFilter(Color.argb(140, 255, 71, 0), PorterDuff.Mode.SRC_IN));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateMatrix();
    }

    public void setImageSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // A mask of the same size is kept with its pixels and history; a new size starts from an
        // empty mask with no history or start snapshot.
        if (mask == null || mask.getWidth() != width || mask.getHeight() != height) {
            mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(mask);
            startMask = null;
            strokes.clear();
            undone.clear();
        }
        imageWidth = width;
        imageHeight = height;
        updateMatrix();
    }

    public void setIsDrawableOutside(boolean outside) {
        drawableOutside = outside;
    }

    public void setBaseBitmap(Bitmap bitmap) {
        baseBitmap = bitmap;
        if (bitmap != null) {
            setImageSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        showBitmap(bitmap, false);
    }

    /** Shows the picture to paint on (preview false, with the mask over it) or the cut preview. */
    public void showBitmap(Bitmap bitmap, boolean preview) {
        shownBitmap = bitmap;
        showingPreview = preview;
        invalidate();
    }

    public boolean hasMask() {
        // Scans every mask pixel, so a call costs time proportional to the picture's area.
        return mask != null && maskBounds(mask) != null;
    }

    public Bitmap getGraffitiBitmap() {
        return mask;
    }

    /** The source with the mask applied, at the source's size. */
    public Bitmap createPreview(Bitmap source, boolean keepSource) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(source, 0, 0, null);
        if (mask != null) {
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // DST_IN keeps source pixels only where the mask has alpha; the mask is scaled to the
            // source's size, so a source larger than the mask still lines up.
            canvas.drawBitmap(mask, null, new Rect(0, 0, out.getWidth(), out.getHeight()), p);
        }
        // The source is recycled only when the caller gives it up and it is not one of the bitmaps
        // this view still draws or cuts from.
        if (!keepSource && source != baseBitmap && source != shownBitmap) {
            source.recycle();
        }
        return out;
    }

    /**
     * The masked source, cut to the mask's bounds when trim is set; bounds receives where the
     * result lies in the source (the whole source when there is no mask).
     */
    public Bitmap cropBitmap(Bitmap source, boolean trim, Rect bounds) {
        Bitmap masked = createPreview(source, true);
        if (masked == null) {
            return null;
        }
        Rect found = mask != null ? maskBounds(mask) : null;
        // With no mask pixels the whole source is copied unmasked; with trim off the masked
        // picture keeps the full size.
        if (found == null || !trim) {
            if (bounds != null) {
                bounds.set(0, 0, masked.getWidth(), masked.getHeight());
            }
            return found == null ? source.copy(Bitmap.Config.ARGB_8888, true) : masked;
        }
        // Scales mask bounds to source pixels: mask 1000x1000, source 2000x2000 and bounds
        // (100,200,300,400) give sx = sy = 2 and (200,400,600,800); left and top round down, right
        // and bottom round up and are clamped to the source.
        float sx = source.getWidth() / (float) mask.getWidth();
        float sy = source.getHeight() / (float) mask.getHeight();
        Rect r = new Rect((int) (found.left * sx), (int) (found.top * sy),
                Math.min(source.getWidth(), (int) Math.ceil(found.right * sx)),
                Math.min(source.getHeight(), (int) Math.ceil(found.bottom * sy)));
        if (bounds != null) {
            bounds.set(r);
        }
        // Width and height of at least 1 keep createBitmap from failing on a one-pixel-thin
        // rounding case; it may hand back the same bitmap, which must then not be recycled.
        Bitmap cut = Bitmap.createBitmap(masked, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
        if (cut != masked) {
            masked.recycle();
        }
        return cut;
    }

    /** The cut-out for the server cut: result, mask and source keys in BitmapCacheManager. */
    public CutoutItem createCutoutItem() {
        CutoutItem item = new CutoutItem();
        Rect bounds = new Rect();
        // With no base bitmap this is null and only the mask keys below are set.
        item.bitmap = cropBitmap(baseBitmap, true, bounds);
        item.bounds = bounds;
        if (mask != null) {
            // A snapshot of the mask, so later strokes do not change the cached copy; graffitiKey
            // and maskKey name the same cache entry.
            item.maskBitmap = mask.copy(Bitmap.Config.ARGB_8888, false);
            item.graffitiKey = String.valueOf(IdGenerator.nextId());
            BitmapCacheManager.getInstance().putBitmapPersistent(item.graffitiKey, item.maskBitmap);
            item.maskKey = item.graffitiKey;
        }
        if (baseBitmap != null) {
            item.id = String.valueOf(IdGenerator.nextId());
            BitmapCacheManager.getInstance().putBitmapPersistent(item.id, baseBitmap);
        }
        if (item.bitmap != null) {
            item.key = String.valueOf(IdGenerator.nextId());
            BitmapCacheManager.getInstance().putBitmapPersistent(item.key, item.bitmap);
        }
        return item;
    }

    /**
     * Starts from a mask found by the cut-out service (its alpha, or its brightness when it has
     * no alpha), dropping the strokes made before. The service may answer on its own thread (the
     * upload's): the mask is then applied, and the listener told, on the main thread.
     */
    public void applyMask(Bitmap maskBitmap, OnDealFinishListener listener, boolean fromServer) {
        // Off the main thread the whole call is re-posted to it, so the mask, history and
        // listeners are only touched from the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> applyMask(maskBitmap, listener, fromServer));
            return;
        }
        setMaskFrom(maskBitmap);
        overlayAlpha = 1f;
        invalidate();
        if (listener != null) {
            listener.onDealFinish();
        }
    }

    /** Like applyMask, but the mask fades in; the listener and the loading end follow the fade. */
    public void applyMaskAnimated(Bitmap maskBitmap, OnDealFinishListener listener, boolean fade, boolean notifyLoading) {
        // Unlike applyMask this does not switch threads, so it must be called on the main thread.
        setMaskFrom(maskBitmap);
        if (fadeAnimator != null) {
            // Cancelling a running fade also ends it, so the earlier call's listener is still told
            // before the new fade starts.
            fadeAnimator.cancel();
        }
        if (!fade) {
            overlayAlpha = 1f;
            finishApply(listener, notifyLoading);
            return;
        }
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        fadeAnimator.addUpdateListener(a -> {
            overlayAlpha = (float) a.getAnimatedValue();
            invalidate();
        });
        fadeAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                finishApply(listener, notifyLoading);
            }
        });
        fadeAnimator.start();
    }

    private void finishApply(OnDealFinishListener listener, boolean notifyLoading) {
        invalidate();
        if (listener != null) {
            listener.onDealFinish();
        }
        if (notifyLoading && loadingListener != null) {
            loadingListener.onLoadingFinish();
        }
    }

    private void setMaskFrom(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return;
        }
        // With no mask yet, the incoming mask's own size becomes the picture size.
        if (mask == null) {
            setImageSize(source.getWidth(), source.getHeight());
        }
        mask.eraseColor(Color.TRANSPARENT);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        // A mask without alpha is read by brightness: RGB becomes white and alpha becomes the Rec.
        // 601 luma, so black pixels stay unmasked and white ones become fully masked.
        if (!source.hasAlpha()) {
            // brightness -> alpha
            p.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                    0, 0, 0, 0, 255,
                    0, 0, 0, 0, 255,
                    0, 0, 0, 0, 255,
                    0.299f, 0.587f, 0.114f, 0, 0})));
        }
        // Drawn scaled into the mask's full rect, so a mask of another size still covers the
        // picture.
        maskCanvas.drawBitmap(source, null, new Rect(0, 0, mask.getWidth(), mask.getHeight()), p);
        // The new start point for undo; strokes made earlier are discarded below and cannot come
        // back.
        startMask = mask.copy(Bitmap.Config.ARGB_8888, false);
        strokes.clear();
        undone.clear();
        notifyUndoRedo();
        if (graffitiListener != null) {
            graffitiListener.refreshState();
        }
    }

    /**
     * The mask pixels stay as they are but leave the replayable history, so a later undo rebuilds
     * from startMask and newer strokes only.
     */
    public void resetState() {
        strokes.clear();
        undone.clear();
        current = null;
        notifyUndoRedo();
    }

    public void refreshView() {
        updateMatrix();
        invalidate();
    }

    public void undo() {
        if (strokes.isEmpty()) {
            return;
        }
        undone.add(strokes.remove(strokes.size() - 1));
        redrawMask();
    }

    public void redo() {
        if (undone.isEmpty()) {
            return;
        }
        strokes.add(undone.remove(undone.size() - 1));
        redrawMask();
    }

    private void redrawMask() {
        if (mask == null) {
            return;
        }
        // The mask is rebuilt from scratch each time: clear, start snapshot, then every remaining
        // stroke in order, because an erased area cannot be restored any other way.
        mask.eraseColor(Color.TRANSPARENT);
        if (startMask != null) {
            maskCanvas.drawBitmap(startMask, 0, 0, null);
        }
        for (Stroke s : strokes) {
            drawStroke(s);
        }
        notifyUndoRedo();
        if (graffitiListener != null) {
            graffitiListener.refreshState();
        }
        invalidate();
    }

    private void drawStroke(Stroke s) {
        Paint p = s.erase ? erasePaint : brushPaint;
        // Both paints are shared by all strokes, so the width is set from the stroke on each draw.
        p.setStrokeWidth(s.size);
        maskCanvas.drawPath(s.path, p);
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(!strokes.isEmpty());
            undoRedoListener.onRedoStateChanged(!undone.isEmpty());
        }
    }

    /** The brush or the eraser paints from now on. */
    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public boolean isEraser() {
        return eraser;
    }

    /** Brush diameter on screen, in pixels. */
    public float getPaintSize() {
        return paintSize;
    }

    public void setPaintSize(float size) {
        paintSize = size;
        if (graffitiListener != null) {
            graffitiListener.onPaintSizeChanged();
        }
        invalidate();
    }

    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    public int getOffset() {
        return offset;
    }

    public void setDashLineShowState(boolean show) {
        dashLineShown = show;
        invalidate();
    }

    public void setFullLineShowState(boolean full) {
        fullLine = full;
        invalidate();
    }

    /** What the view shows around (x, y - offset), for the magnifier. */
    public Bitmap getMagnifierBitmap(float x, float y) {
        Bitmap out = Bitmap.createBitmap(MAGNIFIER_SIZE, MAGNIFIER_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.DKGRAY);
        // Shifts the painted point (x, y - offset) to the centre of the 240-pixel square; the
        // brush circle from onDraw is not included. Each call allocates a new bitmap.
        canvas.translate(MAGNIFIER_SIZE / 2f - x, MAGNIFIER_SIZE / 2f - (y - offset));
        drawContent(canvas);
        return out;
    }

    public void release() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        strokes.clear();
        undone.clear();
        // References are dropped; no bitmap is recycled here.
        mask = null;
        startMask = null;
        maskCanvas = null;
        shownBitmap = null;
        baseBitmap = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An explicit size from setViewSize wins over the measured one; the measured size is used
        // only while none was given.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = w;
            viewHeight = h;
        }
        updateMatrix();
    }

    private void updateMatrix() {
        imageMatrix.reset();
        int vw = viewWidth > 0 ? viewWidth : getWidth();
        int vh = viewHeight > 0 ? viewHeight : getHeight();
        if (imageWidth > 0 && imageHeight > 0 && vw > 0 && vh > 0) {
            // CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1000 view scales by 0.5
            // and sits 250 pixels down.
            imageMatrix.setRectToRect(new RectF(0, 0, imageWidth, imageHeight), new RectF(0, 0, vw, vh),
                    Matrix.ScaleToFit.CENTER);
        }
        imageMatrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
        if (dashLineShown) {
            // The circle shows the brush's screen diameter at the view centre, dashed unless the
            // full line is asked for.
            linePaint.setPathEffect(fullLine ? null : new DashPathEffect(new float[]{12, 8}, 0));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, paintSize / 2f, linePaint);
        }
    }

    private void drawContent(Canvas canvas) {
        if (shownBitmap != null && !shownBitmap.isRecycled()) {
            canvas.save();
            canvas.concat(imageMatrix);
            // The shown bitmap is stretched to the picture size, so a preview of another pixel
            // size lines up with the mask.
            canvas.drawBitmap(shownBitmap, null, new RectF(0, 0, imageWidth > 0 ? imageWidth : shownBitmap.getWidth(),
                    imageHeight > 0 ? imageHeight : shownBitmap.getHeight()), bitmapPaint);
            if (!showingPreview && mask != null) {
                overlayPaint.setAlpha(Math.round(255 * overlayAlpha));
                canvas.drawBitmap(mask, 0, 0, overlayPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass to other views while there is nothing to paint or
        // the preview is shown.
        if (mask == null || showingPreview) {
            return false;
        }
        float x = event.getX();
        float y = event.getY() - offset;
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        // Converts the screen brush size to mask pixels: with picture 2000 wide shown 1000 wide,
        // paintSize 40 becomes 80.
        float scale = inverse.mapRadius(paintSize);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A stroke may not start outside the picture unless allowed; returning false on
                // down means the rest of that gesture does not come here. Later moves may leave
                // the picture.
                if (!drawableOutside && (pt[0] < 0 || pt[1] < 0 || pt[0] > imageWidth || pt[1] > imageHeight)) {
                    return false;
                }
                current = new Stroke(scale, eraser);
                current.path.moveTo(pt[0], pt[1]);
                // A tiny segment makes a tap with no move still paint a round dot.
                current.path.lineTo(pt[0] + 0.1f, pt[1]);
                drawStroke(current);
                report(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // The whole path so far is drawn again on each move, since only the path is
                    // kept.
                    current.path.lineTo(pt[0], pt[1]);
                    drawStroke(current);
                    report(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    strokes.add(current);
                    // A new stroke ends the redo history.
                    undone.clear();
                    current = null;
                    notifyUndoRedo();
                }
                if (graffitiListener != null) {
                    graffitiListener.onTouchRelease();
                    graffitiListener.refreshState();
                }
                return true;
            default:
                return true;
        }
    }

    private void report(float x, float y) {
        if (graffitiListener != null) {
            // The magnifier goes to the side away from the finger.
            graffitiListener.onTouchPoint(x, y, x < getWidth() / 2f);
        }
    }

    /** The smallest rectangle holding every mask pixel with some alpha, or null. */
    private static Rect maskBounds(Bitmap m) {
        int w = m.getWidth(), h = m.getHeight();
        int[] row = new int[w];
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            m.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                // Any non-zero alpha counts; a single masked pixel at (3,5) gives Rect(3,5,4,6),
                // since right and bottom are exclusive.
                if ((row[x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    bottom = y;
                }
            }
        }
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }
}
