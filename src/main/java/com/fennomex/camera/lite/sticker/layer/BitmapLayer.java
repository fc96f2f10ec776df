/*
 * Draws a layer's bitmap under the layer matrix with its colour filter and opacity or blend
 * settings, and lets brush strokes erase parts of it. Strokes given to setStrokes are shown live
 * in draw by painting them with the clear transfer mode inside a saved canvas layer. commitStrokes
 * then bakes them into a fresh copy of the bitmap. A second path renders strokes into four
 * rotating alpha-only buffers (allocateBuffers, then drawStrokes), and commitErasure clears the
 * bitmap with the latest buffer. The shared strokePaint keeps its transfer mode and mask filter
 * between calls, so each drawing path sets what it needs before drawing.
 */
package com.fennomex.camera.lite.sticker.layer;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import defPackage.IdGenerator;

import java.util.ArrayList;
import java.util.List;

import quanodor.BackgroundLayerElement;
import quanodor.BitmapCacheManager;
import quanodor.BlendParams;
import quanodor.ColorFilterFactory;
import quanodor.EditRendererBean;

/**
 * <p>
 * ILayer that draws abitmap.
 */
public class BitmapLayer extends ILayer {
    /*原图*/
    private Bitmap bitmap;
    /*橡皮擦的buffer*/
    private Bitmap bufferA, bufferB, bufferC, bufferD;
    private final String tag = "";
    /**
     * Scratch matrix reused by drawStroke to hold the inverse of a stroke's matrix, so no Matrix
     * is allocated per stroke.
     */
    private Matrix transform = new Matrix();
    private PorterDuffXfermode blendXfermode;
    private final boolean pending = false;
    /*当前笔画*/
    private defPackage.BrushStroke pendingStroke;
    /*当前渲染的bitmap*/
    private Bitmap renderedBitmap;
    /*暂存的笔画记录*/
    private List<defPackage.BrushStroke> strokes = new ArrayList<>();
    /*画笔*/
    private Paint paint;
    /*画笔*/
    private Paint strokePaint;
    /*当前buffer的位置*/
    private int bufferIndex = 0;
    /*数组缓存*/
    private final float[] matrixValues2 = new float[9];
    /*Path对象缓存*/
    private Path scratchPath = new Path();

    /**
     * The {@link BlurMaskFilter} used to apply blurring to the erasing brush.
     */
    private BlurMaskFilter blurFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);
    /**
     * Built by updateColorFilter from colorAdjust or target.rendererBean; null means the bitmap is
     * drawn without a filter.
     */
    private ColorMatrixColorFilter colorFilter;
    /** Custom color filter values. */
    private EditRendererBean colorAdjust;
    /**
     * The {@link PorterDuffXfermode} used to for clearing the image.
     */
    private PorterDuffXfermode clearXfermode;


    /**
     * With a null bitmap the constructor stops right after creating paint, so strokePaint stays
     * null, no colour filter is built and target.opacity is not filled in. Otherwise the bitmap is
     * copied as a mutable ARGB_8888 bitmap, so canvases can later draw into the copy without
     * touching the caller's bitmap.
     */
    public BitmapLayer(BackgroundLayerElement entry, Bitmap bitmap) {
        super();
        this.target = entry;
        paint = new Paint();
        paint.setAntiAlias(true);
        if (bitmap == null) {
            return;
        }
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        updateColorFilter();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(Color.RED);
    }

    /**
     * 申请缓存
     */
    public void allocateBuffers() {
        // Removes the clear transfer mode that commitErasure or drawMaskedStroke may have left on
        // the shared paint, so strokes drawn into the buffers add coverage instead of erasing it.
        strokePaint.setXfermode(null);
        if (bitmap == null) {
            return;
        }
        // The buffers are alpha-only copies with the bitmap's size, so a stroke mask lines up with
        // the bitmap pixel for pixel. They are made again only after resetBuffers has nulled them,
        // for example after commitErasure replaced the bitmap.
        if (bufferA == null || bufferB == null || bufferC == null || bufferD == null) {
            bufferA = bitmap.copy(Bitmap.Config.ALPHA_8,true);
            bufferB = bitmap.copy(Bitmap.Config.ALPHA_8,true);
            bufferC = bitmap.copy(Bitmap.Config.ALPHA_8,true);
            bufferD = bitmap.copy(Bitmap.Config.ALPHA_8,true);
        }
    }

    /**
     * 从缓存中轮流取出Bitmap并绘制所有笔画
     */
    public Bitmap drawStrokes(defPackage.BrushStroke pendingBrushStroke, List<defPackage.BrushStroke> strokes) {
        Bitmap masked = null;
        // Cycles through the four buffers, so the bitmap returned here is not redrawn on the next
        // three calls: calls 0, 1, 2, 3 and 4 use A, B, C, D and then A again. The buffers must
        // already exist from allocateBuffers.
        switch (bufferIndex % 4) {
            case 0:
                masked = bufferA;
                break;
            case 1:
                masked = bufferB;
                break;
            case 2:
                masked = bufferC;
                break;
            case 3:
                masked = bufferD;
                break;
        }
        Canvas maskCanvas = new Canvas(masked);
        // Each call clears the buffer and redraws every old stroke plus the current one, so the
        // result holds the whole stroke set rather than only the latest change.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //draw old stroke
        if (strokes != null) {
            for (defPackage.BrushStroke value : strokes) {
                drawStroke(maskCanvas, value);
            }
        }
        //draw current stroke
        drawStroke(maskCanvas, pendingBrushStroke);
        bufferIndex++;
        // Remembered for commitErasure, which uses the most recent render as its erase mask.
        this.renderedBitmap = masked;
        return masked;
    }

    /**
     * Copies the list's entries into this layer's own list, so later changes to the caller's list
     * do not reach it; a null or empty list leaves no strokes. The pending stroke is copied as
     * well, and an existing copy is reused through copyFrom.
     */
    public void setStrokes(List<defPackage.BrushStroke> strokes, defPackage.BrushStroke pendingBrushStroke) {
        if (this.strokes != null) {
            this.strokes.clear();
        }
        if (strokes != null && !strokes.isEmpty()) {
            if (this.strokes == null) {
                this.strokes = new ArrayList<>();
            }
            this.strokes.addAll(strokes);
        }
        if (pendingBrushStroke != null) {
            if (pendingStroke == null) {
                this.pendingStroke = pendingBrushStroke.copy();
            } else {
                pendingStroke.copyFrom(pendingBrushStroke);
            }
        } else {
            this.pendingStroke = null;
        }
    }

    private void drawStroke(Canvas canvas, defPackage.BrushStroke pendingBrushStroke) {
        if (pendingBrushStroke == null) {
            return;
        }
        pendingBrushStroke.matrix.getValues(matrixValues2);

        // Strokes are recorded under their own matrix. Dividing the size by that matrix's scale
        // and mapping the path by its inverse gives the width and path in the untransformed space
        // the buffers use. Example: brushSize 30 under a stroke matrix of scale 3 draws a 10-pixel
        // line.
        float brushSizeScaled = pendingBrushStroke.brushSize / getMatrixScale(pendingBrushStroke.matrix);
        strokePaint.setStrokeWidth(brushSizeScaled);
        // brushType 0 gives blurred soft edges and 1 gives hard edges; any other value keeps
        // whatever mask filter the shared paint already had.
        if (pendingBrushStroke.brushType == 0) {
            strokePaint.setMaskFilter(blurFilter);
        } else if (pendingBrushStroke.brushType == 1) {
            strokePaint.setMaskFilter(null);
        }

        transform.reset();
        pendingBrushStroke.matrix.invert(transform);

        pendingBrushStroke.path.transform(transform, scratchPath);
        canvas.drawPath(scratchPath, strokePaint);
    }

    /**
     * Needs an earlier drawStrokes render; without one it returns false and leaves the bitmap
     * unchanged. The render is drawn onto a mutable copy with the clear transfer mode, and the
     * copy becomes the bitmap. The buffers are then dropped, so the next allocateBuffers copies
     * them from the new bitmap.
     */
    public boolean commitErasure() {
        if (renderedBitmap == null) {
            return false;
        }
        Bitmap raw = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Cleared pixels only become transparent if the copy is marked as having alpha.
        if (!raw.hasAlpha()) {
            raw.setHasAlpha(true);
        }
        Canvas canvas = new Canvas(raw);
        if (clearXfermode == null) {
            clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        }
        strokePaint.setXfermode(clearXfermode);
        //如果镜像，需要对renderedBitmap进行镜像
        if (target.mirror) {
            // Flips the mask horizontally within its own width: x is scaled by -1 and then shifted
            // right by the width. With a width of 100, x=0 maps to 100 and x=100 maps to 0.
            final Matrix matrix = new Matrix();
            matrix.setScale(-1.f, 1.f);
            matrix.postTranslate(renderedBitmap.getWidth(), 0.f);
            canvas.drawBitmap(renderedBitmap, matrix, strokePaint);
        } else {
            canvas.drawBitmap(renderedBitmap, 0, 0, strokePaint);
        }
        bitmap = raw;
        resetBuffers();
        return true;

    }

    /**
     * Used both for live display and for committing. The stroke is drawn with the clear transfer
     * mode, so it removes pixels rather than painting them.
     */
    private void drawMaskedStroke(Canvas canvas, defPackage.BrushStroke brushStroke) {
        if (brushStroke == null) {
            return;
        }
        if (clearXfermode == null) {
            clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        }
        strokePaint.setXfermode(clearXfermode);

        if (brushStroke.brushType == 0) {
            strokePaint.setMaskFilter(blurFilter);
        } else if (brushStroke.brushType == 1) {
            strokePaint.setMaskFilter(null);
        }
        // The path is mapped by the layer matrix times the inverse of the stroke's matrix. The
        // width is scaled by that combined matrix's scale, which is the length of its first
        // column. Example: a layer scale of 2 and a stroke scale of 1 turn brushSize 10 into a
        // width of 20.
        Matrix matrix = relativeMatrix(getMatrix(), brushStroke.matrix);
        matrix.getValues(matrixValues2);
        float brushSizeScaled = brushStroke.brushSize * (float) Math.hypot(matrixValues2[Matrix.MSCALE_X], matrixValues2[Matrix.MSKEW_Y]);
        strokePaint.setStrokeWidth(brushSizeScaled);
        brushStroke.path.transform(matrix, scratchPath);
        canvas.drawPath(scratchPath, strokePaint);
    }

    /**
     * true applies the buffer-based erase through commitErasure; false bakes the stroke list
     * through commitStrokes.
     */
    public boolean commitOrRevert(boolean commit) {
        return commit ? commitErasure() : commitStrokes();
    }

    private void resetBuffers() {
        bufferA = null;
        bufferB = null;
        bufferC = null;
        bufferD = null;
        renderedBitmap = null;
    }

    @Override
    public void onStateChanged(boolean selected) {
        // The selection state is stored on the element and read back by isFlippable.
        this.target.flippable = selected;
    }

    @Override
    public boolean isFlippable() {
        return target.flippable;
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Stores the current bitmap in BitmapCacheManager under a key from IdGenerator.nextLayerId()
     * and records that key on the element. A null bitmap leaves the key unchanged.
     */
    public void saveBitmap() {
        if (bitmap != null) {
            this.target.bitmapKey = String.valueOf(IdGenerator.nextLayerId());
            BitmapCacheManager.getInstance().putBitmap(this.target.bitmapKey, bitmap);
        }
    }

    @Override
    public void onBitmapSet(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Returns the layer's own bitmap, possibly erased, not a separate mask.
     */
    @Override
    public Bitmap getMaskBitmap() {
        return bitmap;
    }

    /**
     * Returns false and changes nothing when there are no strokes. Otherwise every stroke is drawn
     * onto a mutable copy through the inverse of the layer matrix. drawMaskedStroke maps each path
     * by the layer matrix, so the inverse brings it back to bitmap pixels. The stroke list and the
     * pending stroke are then dropped, so draw takes its plain path afterwards.
     */
    public boolean commitStrokes() {
        if ((this.strokes != null && !strokes.isEmpty()) || this.pendingStroke != null) {
            Bitmap raw = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (!raw.hasAlpha()) {
                raw.setHasAlpha(true);
            }
            Canvas canvas = new Canvas(raw);
            // The draw filter sets anti-aliasing and bitmap filtering for everything drawn onto
            // this canvas and clears no flags.
            PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(pfd);
            final Matrix matrix = getMatrix();
            final Matrix invertMatrix = new Matrix();
            matrix.invert(invertMatrix);
            canvas.setMatrix(invertMatrix);
            if (this.strokes != null) {
                for (defPackage.BrushStroke stroke : this.strokes) {
                    drawMaskedStroke(canvas, stroke);
                }
            }
            drawMaskedStroke(canvas, pendingStroke);
            canvas.concat(matrix);
            this.strokes = null;
            this.pendingStroke = null;
            bitmap = raw;
            return true;
        }
        return false;
    }

    public void clearStrokes() {
        if (this.strokes != null) {
            this.strokes.clear();
        }
        this.pendingStroke = null;
        resetBuffers();
    }

    /**
     * When strokes are pending, the bitmap and the clearing strokes go into one saved layer. The
     * strokes therefore erase only this layer's pixels before the layer is composited, not
     * whatever lies beneath it.
     */
    @Override
    public void draw(Canvas canvas, int parentAlpha) {
        if (bitmap == null) {
            return;
        }
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        if ((this.strokes != null && !strokes.isEmpty()) || this.pendingStroke != null) {
            int saveLayer = canvas.saveLayer(0, 0, w, h, paint, Canvas.ALL_SAVE_FLAG);
            canvas.save();
            paint.setColorFilter(colorFilter);
            paint.setXfermode(null);
            Matrix matrix = getMatrix();
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restore();
            if (this.strokes != null) {
                for (defPackage.BrushStroke stroke : this.strokes) {
                    drawMaskedStroke(canvas, stroke);
                }
            }
            drawMaskedStroke(canvas, pendingStroke);
            canvas.restoreToCount(saveLayer);
        } else {
            if (target.opacity != null) {
                blendMode = target.opacity.getMode();
                if (blendMode != null) {
                    blendXfermode = new PorterDuffXfermode(blendMode);
                } else {
                    blendXfermode = null;
                }
                // Opacity is a percentage: 50 gives 50*255/100 = 127 after integer division.
                paint.setAlpha(target.opacity.opacity * 255 / 100);
            } else {
                blendXfermode = null;
                paint.setAlpha(0xFF);
            }
            paint.setXfermode(blendXfermode);
            int saveLayer = canvas.saveLayer(0, 0, w, h, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            // After saveLayer the paint is reset to full alpha with no transfer mode. The opacity
            // and blend mode are then applied once, when the layer is composited at
            // restoreToCount, while the bitmap itself draws plainly into the layer.
            paint.setAlpha(0xFF);
            paint.setColorFilter(colorFilter);
            paint.setXfermode(null);
            Matrix matrix = getMatrix();
            canvas.drawBitmap(bitmap, matrix, paint);
            canvas.restoreToCount(saveLayer);
        }
    }

    /**
     * Keeps its own copy of the values, so later edits to adjust do not show until this method is
     * called again. From then on colorAdjust is used instead of target.rendererBean.
     */
    public void setColorAdjust(EditRendererBean adjust) {
        if (this.colorAdjust == null) {
            this.colorAdjust = new EditRendererBean();
        }
        this.colorAdjust.copyFrom(adjust);
        updateColorFilter();
    }

    /**
     * Also makes sure target.opacity is non-null. colorAdjust takes precedence over target.rendererBean.
     */
    public void updateColorFilter() {
        if (target.opacity == null) {
            target.opacity = new BlendParams();
        }
        if (this.colorAdjust != null) {
            colorFilter = ColorFilterFactory.create(this.colorAdjust);
        } else if (target.rendererBean != null) {
            colorFilter = ColorFilterFactory.create(target.rendererBean);
        } else {
            colorFilter = null;
        }
    }

    /**
     * Creates target.rendererBean on demand, so the result is never null. Edits to it take effect only
     * after updateColorFilter.
     */
    public EditRendererBean getColorAdjust() {
        if (this.colorAdjust != null) {
            return this.colorAdjust;
        }
        if (target.rendererBean == null) {
            target.rendererBean = new EditRendererBean();
        }
        return target.rendererBean;
    }

    /**
     * Returns matrix multiplied by the inverse of matrix2, with the inverse applied first, in a
     * new Matrix so neither argument changes. If matrix2 cannot be inverted, inverseRotation stays
     * the identity and the result is a copy of matrix. A null argument gives null.
     */
    public Matrix relativeMatrix(Matrix matrix, Matrix matrix2) {
        if (matrix2 == null || matrix == null) {
            return null;
        }
        Matrix inverseRotation = new Matrix();
        matrix2.invert(inverseRotation);
        Matrix matrix2Inversed = new Matrix(matrix);
        matrix2Inversed.preConcat(inverseRotation);
        return matrix2Inversed;
    }


    @Override
    public int getAlpha() {
        // Uses the same percent-to-alpha mapping as draw: 100 gives 255 and 0 gives 0. With no
        // opacity the layer is fully opaque.
        if (target.opacity != null) {
            return target.opacity.opacity * 255 / 100;
        }
        return 0xff;
    }

    @Override
    public int getWidth() {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getHeight();
    }

    /**
     * Drops the bitmap, after which draw does nothing and the width and height read 0 until
     * onBitmapSet supplies a new one.
     */
    @Override
    public void onUpdate() {
        super.onUpdate();
        this.bitmap = null;
    }

    @Override
    public int getType() {
        return 1;
    }
}
