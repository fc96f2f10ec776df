/*
 * Stacks a sticker editor that shows the picture, four hidden overlay views for frame, spiral,
 * portrait and brush strokes, and a compare button in the bottom-end corner. The adjust, curves,
 * crop and rotate menus share one pattern: the enter or start call keeps the current picture in
 * editSource, each setter renders a fresh preview from that source into the sticker editor only,
 * and the finish, apply or cancel call restores the source through finishEdit before the result is
 * handed to a callback or set as the new picture. Brush and mosaic strokes are drawn by an inner
 * view between bindUndoRedoButtons and finishGraffiti. The history relies on prepareSnapshot
 * running before createBackgroundElement, which reads the key it leaves behind.
 */
package defPackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennomex.camera.lite.sticker.layer.ILayer;
import com.fennomex.camera.lite.sticker.layer.LayerGroup;

import java.util.ArrayList;
import java.util.List;

import common.BackgroundView;
import quanodor.AdjustParams;
import quanodor.BackgroundLayerElement;
import quanodor.BitmapCacheManager;
import quanodor.ColorFilterFactory;
import quanodor.CutoutCallback;
import quanodor.EditRendererBean;
import quanodor.ItemSelectInfo;
import quanodor.PenSettings;
import quanodor.PointF2;

/**
 * The photo editor's canvas. The picture and its sticker layers live in a StickerEditorView; the
 * menus' own edit views (frame, spiral, portrait, brush strokes) lie over it while their menu is
 * open. Adjust, curves, crop, rotate and flips are computed on the bitmap itself, so each result
 * is a new picture that the page records in its history.
 */
public class EditCanvasView extends FrameLayout implements BackgroundView {
    /** Shows the picture before the current edit while the compare button is held. */
    public interface PreviewListener {
        void onPreviewShow();

        void onPreviewHide();
    }

    /** Told whether the picture holds a person (portrait menu). */
    public interface PortraitCallback {
        void onResult(boolean found);
    }

    /**
     * Static, so it is shared by every canvas; appending it to the key keeps two snapshots taken
     * in the same millisecond apart.
     */
    private static int snapshotCount;

    /**
     * Shows the picture; previews are written here while backgroundBitmap keeps the committed
     * picture.
     */
    private final StickerEditorView stickerLayout;
    private final FrameView frameEditView;
    private final SpiralEditView spiralEditView;
    private final PortraitEditView portraitEditView;
    private final GraffitiView graffitiView;
    private final ImageView previewButton;
    /**
     * The committed picture; setBitmap changes it together with the sticker editor, previews
     * change only the editor.
     */
    private Bitmap backgroundBitmap;
    /**
     * Set by prepareSnapshot and read by createBackgroundElement; null until the first snapshot.
     */
    private String snapshotKey;
    private PreviewListener previewListener;

    /** The picture an adjust, curves, crop or rotate edit starts from, while that menu is open. */
    private Bitmap editSource;
    private AdjustParams adjustParams;
    /**
     * Four lookup tables indexed by channel; a null entry leaves that channel as it is, and the
     * whole array is null until setCurve runs.
     */
    private int[][] curves;
    private ItemSelectInfo cropType = ItemSelectInfo.CROP_TYPE_FREE;
    /**
     * Accumulated turn in degrees; Java's % keeps the sign, so it stays within -360..360, e.g.
     * -450 becomes -90.
     */
    private float angle;
    /**
     * The slider's last reported value, subtracted so that only its change is added to angle.
     */
    private float sliderAngle;
    /**
     * True between startAngleAdjust and endAngleAdjust; it picks how rotate reads its argument.
     */
    private boolean angleAdjusting;
    /**
     * Both flips are toggles, so a second press of the same flip undoes the first.
     */
    private boolean flipH;
    private boolean flipV;

    /**
     * Remembers the hint layers so addHintLayer puts each one in only once.
     */
    private final List<ILayer> hintLayers = new ArrayList<>();

    /**
     * Children are added bottom to top: a FrameLayout draws later children over earlier ones, so
     * the overlays lie above the picture, the stroke view above the other overlays, and the
     * compare button above everything.
     */
    public EditCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stickerLayout = new StickerEditorView(context, null);
        addView(stickerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        frameEditView = new FrameView(context, null);
        frameEditView.setVisibility(GONE);
        addView(frameEditView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        spiralEditView = new SpiralEditView(context, null);
        spiralEditView.setVisibility(GONE);
        addView(spiralEditView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        portraitEditView = new PortraitEditView(context);
        portraitEditView.setVisibility(GONE);
        addView(portraitEditView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        graffitiView = new GraffitiView(context);
        graffitiView.setVisibility(GONE);
        addView(graffitiView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        previewButton = new ImageView(context);
        previewButton.setImageResource(com.ptu.photoeditor.R.drawable.edit_compare_btn);
        previewButton.setVisibility(INVISIBLE);
        // 40 dp in pixels; at density 3 this is 120 px, and the margins below are a quarter of it,
        // 30 px.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        lp.setMargins(size / 4, size / 4, size / 4, size / 4);
        addView(previewButton, lp);
        // A touch listener rather than a click listener, so press and release are seen separately
        // and the earlier picture shows only while held.
        previewButton.setOnTouchListener(this::onPreviewTouch);
    }

    /**
     * Without a listener the touch is not consumed; returning true on the press keeps the rest of
     * the gesture coming here, so the release reaches onPreviewHide.
     */
    private boolean onPreviewTouch(View v, MotionEvent event) {
        if (previewListener == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            previewListener.onPreviewShow();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            previewListener.onPreviewHide();
        }
        return true;
    }

    public StickerEditorView getStickerLayout() {
        return stickerLayout;
    }

    public void setOnStickerOperationListener(LayerOperationListener listener) {
        stickerLayout.setLayerOperationListener(listener);
    }

    public void setBorder(boolean border) {
        stickerLayout.setBorder(border);
    }

    public void setZoomable(boolean zoomable) {
        stickerLayout.setZoomable(zoomable);
    }

    // ---- background picture ----

    @Override
    public void setBitmap(Bitmap bitmap) {
        // A null picture is ignored and the earlier picture stays.
        if (bitmap == null) {
            return;
        }
        backgroundBitmap = bitmap;
        stickerLayout.setBackgroundBitmap(bitmap, false);
    }

    @Override
    public Bitmap getBackgroundBitmap() {
        return backgroundBitmap;
    }

    /** The filter preview shown last stays as the picture; nothing else is kept. */
    @Override
    public void commitBitmap() {
        prepareSnapshot();
    }

    /** Puts the current picture in the bitmap cache, where the history's element finds it. */
    public void prepareSnapshot() {
        if (backgroundBitmap == null) {
            return;
        }
        // Each call makes a new key, so earlier history entries keep pointing at their own cached
        // picture.
        snapshotKey = "photo_edit_" + System.currentTimeMillis() + "_" + (snapshotCount++);
        BitmapCacheManager.getInstance().putBitmap(snapshotKey, backgroundBitmap);
    }

    @Override
    public BackgroundLayerElement createBackgroundElement(String path) {
        // The sticker view's background element is copied so its other settings carry over; only
        // the key, path and visibility are replaced.
        BackgroundLayerElement element = stickerLayout.getStickerView().getBackgroundLayerElement().copy();
        element.bitmapKey = snapshotKey;
        element.path = path;
        element.visible = true;
        return element;
    }

    // ---- stickers ----

    public void addSticker(LayerGroup layer) {
        stickerLayout.getStickerView().addLayer(layer, 0, 0.5f);
    }

    /** Adds the layer where its own matrix puts it. */
    public void addStickerKeepingMatrix(LayerGroup layer) {
        // The layer is appended with its own matrix, and the explicit redraw makes it show at
        // once.
        stickerLayout.getStickerView().appendLayer(layer, false);
        refreshStickers();
    }

    public LayerGroup getCurrentSelectSticker() {
        return stickerLayout.getHandingGroupLayer();
    }

    public List<ILayer> getStickerList() {
        return stickerLayout.getStickerView().getLayersList();
    }

    /** Redraws the layers (the view's moveSelectedLayerUp moves the selected layer up a place). */
    public void refreshStickers() {
        ((View) stickerLayout.getStickerView()).invalidate();
    }

    public void addHintLayer(ILayer layer) {
        // Adding the same layer twice is a no-op.
        if (!hintLayers.contains(layer)) {
            hintLayers.add(layer);
            stickerLayout.getStickerView().addLayer(layer, 0, 0.6f);
        }
    }

    public void removeHintLayer(ILayer layer) {
        // Drops the layer from both the list and the sticker view.
        hintLayers.remove(layer);
        stickerLayout.getStickerView().removeLayer(layer);
    }

    public void discardStickers() {
        // Zooming is switched back on after the layers are dropped.
        stickerLayout.getStickerView().onDetachLayers();
        hintLayers.clear();
        setZoomable(true);
    }

    /**
     * Draws the sticker layers into the picture and removes them. False when there was none, so
     * the picture did not change.
     */
    public boolean commitStickers() {
        // Zoom is restored first, so it is back on even when false is returned.
        setZoomable(true);
        // No layers or no picture means nothing is rendered and the picture stays as it was.
        if (stickerLayout.getStickerView().getStickerCount() == 0 || backgroundBitmap == null) {
            return false;
        }
        // Renders while the layers are still attached, then detaches them and makes the render the
        // new picture through setBitmap, which updates both the field and the editor.
        Bitmap result = stickerLayout.renderBitmap(false);
        stickerLayout.getStickerView().onDetachLayers();
        setBitmap(result);
        return true;
    }

    // ---- adjust and curves ----

    /** The adjust and curves menus start from the current picture. */
    public void startAdjustPreview() {
        // Later slider moves all start from this picture, so values never compound on an earlier
        // preview.
        editSource = backgroundBitmap;
        adjustParams = new AdjustParams();
        curves = null;
    }

    public AdjustParams getAdjustBean() {
        // Created lazily, so finishAdjust still has values when the menu reported none.
        if (adjustParams == null) {
            adjustParams = new AdjustParams();
        }
        return adjustParams;
    }

    /**
     * Each call renders from editSource again rather than from the last preview; without an open
     * menu the values are only stored.
     */
    public void setAdjustBean(AdjustParams params) {
        adjustParams = params;
        if (editSource != null) {
            showPreview(applyAdjust(editSource, params));
        }
    }

    /** A curve of a channel (0 all, 1 red, 2 green, 3 blue) through points in 0..1. */
    public void setCurve(int channel, PointF2[] points) {
        // The curves menu tells its opening once (its view is built once): a later opening starts here.
        if (editSource == null) {
            // The curves menu may open without startAdjustPreview, so the first curve change takes
            // the current picture as its source.
            editSource = backgroundBitmap;
        }
        if (curves == null) {
            curves = new int[4][];
        }
        // A channel outside 0..3 is ignored, but the preview is still redrawn.
        if (channel >= 0 && channel < 4) {
            curves[channel] = buildCurve(points);
        }
        if (editSource != null) {
            showPreview(applyCurves(editSource, curves));
        }
    }

    public void finishAdjust(boolean apply, CutoutCallback callback) {
        // Only applying with a source computes the result; cancelling passes null and just
        // restores the picture.
        finishEdit(apply, callback, apply && editSource != null ? applyAdjust(editSource, getAdjustBean()) : null);
    }

    public void finishCurves(boolean apply, CutoutCallback callback) {
        finishEdit(apply, callback, apply && editSource != null ? applyCurves(editSource, curves) : null);
    }

    private void finishEdit(boolean apply, CutoutCallback callback, Bitmap result) {
        // Taken before editSource is cleared, because the menus stop previewing once it is null.
        Bitmap source = editSource;
        editSource = null;
        curves = null;
        if (source != null) {
            // The preview is dropped; the page sets the result it is handed.
            stickerLayout.setBackgroundBitmap(source, false);
            backgroundBitmap = source;
        }
        // The result only reaches the page through the callback; this method never sets it as the
        // picture.
        if (apply && callback != null && result != null) {
            callback.onBitmapSaveResult(result);
        }
    }

    private void showPreview(Bitmap bitmap) {
        stickerLayout.setBackgroundBitmap(bitmap, false);
    }

    /** The photo editor's adjust values in the colour matrix's terms. */
    static EditRendererBean toRendererBean(AdjustParams params) {
        // Maps the menu's values around neutral ones: brightness 0.2 becomes 1.2, saturation -0.5
        // becomes 0.5, and temperature 6500 becomes (6500 - 5000) / 5000 = 0.3 while 5000 becomes
        // 0. Null params give the bean's defaults.
        EditRendererBean bean = new EditRendererBean();
        if (params != null) {
            bean.brightness = 1f + params.brightness;
            bean.contrast = params.contrast;
            bean.saturation = 1f + params.saturation;
            bean.hue = params.hue;
            bean.temperature = (params.temperature - 5000f) / 5000f;
            bean.sharpen = params.sharpness;
            bean.highlights = 1f + params.highlights;
        }
        return bean;
    }

    /**
     * Draws the source through the colour filter into a new ARGB_8888 bitmap of the same size; the
     * source stays unchanged.
     */
    static Bitmap applyAdjust(Bitmap source, AdjustParams params) {
        ColorMatrixColorFilter filter = ColorFilterFactory.create(toRendererBean(params));
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(filter);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** A 256-entry lookup table through the points, joined by straight lines. */
    private static int[] buildCurve(PointF2[] points) {
        // Expects the points sorted by x. With points (0,0), (0.5,0.75), (1,1), entry 64 has x =
        // 0.251, lies in the first segment, gives y = 0.75 * 0.251 / 0.5 = 0.376 and stores 96.
        int[] table = new int[256];
        // Null or empty points give the identity table, so that channel passes through unchanged.
        if (points == null || points.length == 0) {
            for (int i = 0; i < 256; i++) {
                table[i] = i;
            }
            return table;
        }
        for (int i = 0; i < 256; i++) {
            float x = i / 255f;
            float y;
            // Inputs left of the first point or right of the last take that point's y, so the
            // curve is flat at both ends.
            if (x <= points[0].getX()) {
                y = points[0].getY();
            } else if (x >= points[points.length - 1].getX()) {
                y = points[points.length - 1].getY();
            } else {
                y = x;
                for (int p = 1; p < points.length; p++) {
                    PointF2 a = points[p - 1];
                    PointF2 b = points[p];
                    if (x <= b.getX()) {
                        float span = b.getX() - a.getX();
                        // Two points with the same x would divide by zero, so the later point's y
                        // is taken instead.
                        y = span <= 0 ? b.getY() : a.getY() + (b.getY() - a.getY()) * (x - a.getX()) / span;
                        break;
                    }
                }
            }
            // Clamped because a point's y outside 0..1 would index past the table; rounding maps
            // 0.376 * 255 to 96.
            table[i] = Math.max(0, Math.min(255, Math.round(y * 255f)));
        }
        return table;
    }

    /**
     * Reads every pixel into one int array of width times height, so memory grows with the
     * picture.
     */
    static Bitmap applyCurves(Bitmap source, int[][] curves) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] all = curves == null ? null : curves[0];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            // The all-channel curve runs first and each colour's curve then maps its output: red
            // 100 becomes all[100], say 120, then curves[1][120].
            if (all != null) {
                r = all[r];
                g = all[g];
                b = all[b];
            }
            if (curves != null) {
                if (curves[1] != null) r = curves[1][r];
                if (curves[2] != null) g = curves[2][g];
                if (curves[3] != null) b = curves[3][b];
            }
            // Alpha is kept as it was; only the colour channels go through the tables.
            pixels[i] = Color.argb(Color.alpha(c), r, g, b);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    // ---- crop ----

    public void enterCropMode() {
        editSource = backgroundBitmap;
        // Each opening starts at the free type, which previews the whole picture.
        cropType = ItemSelectInfo.CROP_TYPE_FREE;
    }

    /** Shows the picture cut to the ratio, centred; the free type keeps it whole. */
    public void setCropType(ItemSelectInfo info) {
        // Null falls back to the free type.
        cropType = info == null ? ItemSelectInfo.CROP_TYPE_FREE : info;
        if (editSource != null) {
            showPreview(crop(editSource, cropType));
        }
    }

    public void cancelCrop() {
        finishEdit(false, null, null);
    }

    public void applyCrop() {
        // Held before finishEdit clears editSource; finishEdit puts the source back, then
        // setBitmap replaces it with the cut.
        Bitmap source = editSource;
        finishEdit(false, null, null);
        if (source != null) {
            setBitmap(crop(source, cropType));
        }
    }

    static Bitmap crop(Bitmap source, ItemSelectInfo type) {
        // A zero ratio, as in the free type, returns the source itself rather than a copy.
        if (type == null || type.ratioX == 0 || type.ratioY == 0) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = w;
        // Fits the ratio to the width first and falls back to the height: a 1:1 cut of 4000x3000
        // gives 4000 > 3000, so it becomes 3000x3000 at x 500; 16:9 gives 4000x2250 at y 375.
        // Integer division rounds down.
        int ch = w * type.ratioY / type.ratioX;
        if (ch > h) {
            ch = h;
            cw = h * type.ratioX / type.ratioY;
        }
        return Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    // ---- rotate and flip ----

    public void enterRotateMode() {
        // Angle, slider position and both flips start over for each opening.
        editSource = backgroundBitmap;
        angle = 0;
        sliderAngle = 0;
        flipH = false;
        flipV = false;
    }

    public void setFlipType(FlipOp.Type type) {
        // Any type other than VERTICAL toggles the horizontal flip.
        if (type == FlipOp.Type.VERTICAL) {
            flipV = !flipV;
        } else {
            flipH = !flipH;
        }
        showRotated();
    }

    public void mirror() {
        setFlipType(FlipOp.Type.HORIZONTAL);
    }

    /** Turns by the angle: 90 for the rotate button, the slider's own value otherwise. */
    public void rotate(float degrees) {
        if (angleAdjusting) {
            // The slider reports its own position, so only its change since the last report turns.
            angle = (angle - sliderAngle + degrees) % 360f;
            sliderAngle = degrees;
        } else {
            // The button adds 90 each time; from 270 this gives 360 % 360 = 0.
            angle = (angle + degrees) % 360f;
        }
        showRotated();
    }

    public void startAngleAdjust() {
        angleAdjusting = true;
    }

    public void endAngleAdjust() {
        angleAdjusting = false;
    }

    public void cancelRotate() {
        finishEdit(false, null, null);
    }

    public void applyRotate() {
        // Computed before finishEdit clears editSource; afterwards setBitmap makes it the picture.
        Bitmap result = editSource == null ? null : rotated(editSource);
        finishEdit(false, null, null);
        if (result != null) {
            setBitmap(result);
        }
    }

    private void showRotated() {
        if (editSource != null) {
            showPreview(rotated(editSource));
        }
    }

    /**
     * Flips first, then turns about the origin; createBitmap sizes the result to the transformed
     * bounds, so 90 degrees turns 4000x3000 into 3000x4000 and other angles give a larger bitmap
     * with empty corners.
     */
    private Bitmap rotated(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.postScale(flipH ? -1 : 1, flipV ? -1 : 1);
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    // ---- frame, spiral, portrait ----

    public void prepareFrame() {
        if (backgroundBitmap != null) {
            // Without a picture the frame view keeps whatever source it had and is still shown.
            frameEditView.setSourceBitmap(backgroundBitmap);
        }
        frameEditView.setVisibility(VISIBLE);
    }

    public FrameView getFrameEditView() {
        return frameEditView;
    }

    /** A picture from the sticker folder is already cut out: its own alpha is the mask. */
    public void prepareSpiral(boolean sceneMode) {
        if (backgroundBitmap != null) {
            // sceneMode is passed on to the spiral view unchanged; without a picture nothing
            // happens.
            spiralEditView.setSourceBitmap(backgroundBitmap, sceneMode);
        }
    }

    public SpiralEditView getSpiralEditView() {
        return spiralEditView;
    }

    public PortraitEditView getPortraitEditView() {
        return portraitEditView;
    }

    /**
     * Finds the person in the picture: a cut-out sticker picture is one already; otherwise the
     * segmenter decides. The callback runs on the UI thread.
     */
    public void detectPortrait(boolean cutout, PortraitCallback callback) {
        // Held locally so the segmenter's answer is matched with the picture it was asked about,
        // even if the picture changes meanwhile.
        Bitmap bitmap = backgroundBitmap;
        if (bitmap == null) {
            // With no picture, and with a cut-out picture, the callback runs at once on the
            // caller's thread.
            callback.onResult(false);
            return;
        }
        if (cutout) {
            // The picture's own alpha channel becomes the mask.
            portraitEditView.setSource(bitmap, bitmap.extractAlpha());
            callback.onResult(true);
            return;
        }
        ImageSegmenter.INSTANCE.segment(bitmap, (ok, bytes, mask) -> {
            // The segmenter's answer is posted to this view's thread before the portrait view and
            // callback are touched.
            post(() -> {
                // A person is found only when the segmenter succeeded and returned a mask.
                boolean found = ok && mask != null;
                if (found) {
                    portraitEditView.setSource(bitmap, mask);
                }
                callback.onResult(found);
            });
            // The Kotlin callback type expects Unit, so the lambda returns it.
            return kotlin.Unit.INSTANCE;
        });
    }

    // ---- preview (compare) ----

    public void setPreviewBtnVisibility(int visibility) {
        previewButton.setVisibility(visibility);
    }

    public void setOnPreviewListener(PreviewListener listener) {
        previewListener = listener;
        // Setting a listener shows the button; clearing it leaves the visibility as it was.
        if (listener != null) {
            previewButton.setVisibility(VISIBLE);
        }
    }

    // ---- brush and mosaic ----

    private ImageView undoButton;
    /**
     * Held only while brush or mosaic is open; finishGraffiti clears both so later refreshes leave
     * the toolbar alone.
     */
    private ImageView redoButton;

    /** While the brush or mosaic menu is open, the toolbar's undo and redo work on its strokes. */
    public void bindUndoRedoButtons(ImageView undo, ImageView redo) {
        undoButton = undo;
        redoButton = redo;
        if (backgroundBitmap != null) {
            // Starting clears any earlier strokes, so both buttons come out disabled below.
            graffitiView.start(backgroundBitmap);
        }
        graffitiView.setVisibility(VISIBLE);
        refreshLocalButtons();
    }

    public boolean hasLocalHistory() {
        // True from bindUndoRedoButtons until finishGraffiti, because the stroke view is visible
        // exactly then.
        return graffitiView.getVisibility() == VISIBLE;
    }

    public void undoLocal() {
        undoStroke();
    }

    public void redoLocal() {
        redoStroke();
    }

    public void undoStroke() {
        graffitiView.undo();
        refreshLocalButtons();
    }

    public void redoStroke() {
        graffitiView.redo();
        refreshLocalButtons();
    }

    public void setGraffitiViewPen(Bitmap pen) {
        graffitiView.setPenBitmap(pen);
    }

    public void setMosaicBitmap(Bitmap mosaic) {
        graffitiView.setPenBitmap(mosaic);
    }

    public void setPenSize(int size) {
        // In view pixels; each stroke converts it to picture pixels when it begins.
        graffitiView.penSize = size;
    }

    public void setPenType(PenSettings.Type type) {
        // Any other pen type draws.
        graffitiView.eraser = type == PenSettings.Type.ERASER;
    }

    public void setPenColor(int color) {
        // Clears the pen bitmap too, so a colour replaces the mosaic pattern until a pen bitmap is
        // set again.
        graffitiView.setPenColor(color);
    }

    /** Ends brush or mosaic; with apply the strokes are drawn into the picture (false when none). */
    public boolean finishGraffiti(boolean apply) {
        // Rendered before stop, which drops the strokes and the picture.
        Bitmap result = apply ? graffitiView.render() : null;
        graffitiView.stop();
        graffitiView.setVisibility(GONE);
        undoButton = null;
        redoButton = null;
        if (result != null) {
            setBitmap(result);
            return true;
        }
        return false;
    }

    /**
     * Disabled buttons are also dimmed to 30% alpha.
     */
    private void refreshLocalButtons() {
        if (undoButton != null) {
            undoButton.setEnabled(graffitiView.canUndo());
            undoButton.setAlpha(graffitiView.canUndo() ? 1f : 0.3f);
        }
        if (redoButton != null) {
            redoButton.setEnabled(graffitiView.canRedo());
            redoButton.setAlpha(graffitiView.canRedo() ? 1f : 0.3f);
        }
    }

    /**
     * Strokes over the picture: a pen of one colour, or a pen bitmap (the mosaic pattern) that a
     * stroke uncovers; the eraser takes earlier strokes away. Strokes are kept in picture
     * coordinates so they can be drawn into it.
     */
    private class GraffitiView extends View {
        /**
         * Used as stacks: undo moves the last stroke to undone, redo moves it back.
         */
        private final List<Stroke> strokes = new ArrayList<>();
        private final List<Stroke> undone = new ArrayList<>();
        /**
         * toView fits the picture centred in the view; toPicture is its inverse and maps touches
         * back into picture coordinates.
         */
        private final Matrix toView = new Matrix();
        private final Matrix toPicture = new Matrix();
        private Bitmap picture;
        private Bitmap penBitmap;
        private int penColor = Color.RED;
        int penSize = 20;
        boolean eraser;
        private Stroke current;

        GraffitiView(Context context) {
            super(context);
        }

        /**
         * Keeps a reference to the picture, not a copy, and starts with no strokes.
         */
        void start(Bitmap bitmap) {
            picture = bitmap;
            strokes.clear();
            undone.clear();
            invalidate();
        }

        void stop() {
            strokes.clear();
            undone.clear();
            picture = null;
        }

        void setPenBitmap(Bitmap bitmap) {
            penBitmap = bitmap;
        }

        void setPenColor(int color) {
            penColor = color;
            penBitmap = null;
        }

        boolean canUndo() {
            return !strokes.isEmpty();
        }

        boolean canRedo() {
            return !undone.isEmpty();
        }

        void undo() {
            if (!strokes.isEmpty()) {
                undone.add(strokes.remove(strokes.size() - 1));
                invalidate();
            }
        }

        void redo() {
            if (!undone.isEmpty()) {
                strokes.add(undone.remove(undone.size() - 1));
                invalidate();
            }
        }

        /**
         * Recomputed on each touch and draw so size changes are followed. A 2000x1000 picture in a
         * 1000x1000 view gets scale 0.5 and a 250 px vertical offset.
         */
        private void updateMatrix() {
            toView.reset();
            if (picture == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            toView.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            toView.invert(toPicture);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (picture == null) {
                return false;
            }
            updateMatrix();
            float[] p = {event.getX(), event.getY()};
            toPicture.mapPoints(p);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // mapRadius(1) gives picture pixels per view pixel; at scale 0.5 that is 2, so
                    // pen size 20 becomes a 40 px stroke that looks 20 px on screen. The pen
                    // bitmap is taken now, so later pen changes leave this stroke alone.
                    current = new Stroke(penSize * toPicture.mapRadius(1f), eraser, penColor, penBitmap);
                    current.path.moveTo(p[0], p[1]);
                    strokes.add(current);
                    // A new stroke empties redo, as in any linear history.
                    undone.clear();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (current != null) {
                        current.path.lineTo(p[0], p[1]);
                    }
                    break;
                // Release, cancel and any other action end the stroke; the buttons are refreshed
                // here, once per stroke rather than on every move.
                default:
                    current = null;
                    refreshLocalButtons();
                    break;
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (picture == null || strokes.isEmpty()) {
                return;
            }
            updateMatrix();
            // Draws into an offscreen layer so the eraser's CLEAR removes only stroke pixels
            // there, not what the window shows below this view.
            int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.concat(toView);
            drawStrokes(canvas);
            canvas.restoreToCount(save);
        }

        private void drawStrokes(Canvas canvas) {
            for (Stroke stroke : strokes) {
                // Drawn in order, so an eraser stroke clears only strokes made before it.
                canvas.drawPath(stroke.path, stroke.paint(picture));
            }
        }

        /** The picture with the strokes drawn in, or null when there is no stroke. */
        Bitmap render() {
            if (picture == null || strokes.isEmpty()) {
                return null;
            }
            // Strokes go onto a transparent layer first so the eraser clears strokes, not picture
            // pixels; the layer is then drawn over a mutable copy of the picture.
            Bitmap layer = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            drawStrokes(new Canvas(layer));
            Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(result).drawBitmap(layer, 0, 0, null);
            return result;
        }
    }

    /**
     * Width is in picture pixels, and colour and pen bitmap are fixed when the stroke begins.
     */
    private static class Stroke {
        final Path path = new Path();
        final float width;
        final boolean eraser;
        final int color;
        final Bitmap pen;

        Stroke(float width, boolean eraser, int color, Bitmap pen) {
            this.width = width;
            this.eraser = eraser;
            this.color = color;
            this.pen = pen;
        }

        /**
         * Built anew each time it is drawn; the eraser wins over a pen bitmap, which wins over the
         * colour.
         */
        Paint paint(Bitmap picture) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(width);
            if (eraser) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else if (pen != null) {
                // The pattern is stretched over the whole picture, so a stroke uncovers it.
                BitmapShader shader = new BitmapShader(pen, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix m = new Matrix();
                // Stretches the pattern to the picture's size: a 100x100 pattern on a 2000x1000
                // picture gets scales 20 and 10.
                m.setScale(picture.getWidth() / (float) pen.getWidth(), picture.getHeight() / (float) pen.getHeight());
                shader.setLocalMatrix(m);
                paint.setShader(shader);
            } else {
                paint.setColor(color);
            }
            return paint;
        }
    }
}
