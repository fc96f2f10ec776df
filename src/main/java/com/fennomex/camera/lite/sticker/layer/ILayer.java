/*
 * Abstract base for layers in the sticker editor. Each layer places its local getWidth() by
 * getHeight() rectangle on the canvas through one Matrix, and the class derives display size,
 * scale, rotation, mapped center, bounds and hit testing from that matrix. Subclasses supply type,
 * size and drawing, and may override the hooks for flipping, color filter, mask, alpha, state and
 * bitmap changes. The lock flag lives on the attached BackgroundLayerElement rather than on the
 * layer. Matrix queries and hit tests reuse per-instance scratch arrays, so one call on a layer
 * must finish before the next starts.
 */
package com.fennomex.camera.lite.sticker.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import defPackage.IdGenerator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import quanodor.BackgroundLayerElement;
import quanodor.BitmapDecodeUtils;

public abstract class ILayer {
    /**
     * Public, so a direct write skips the normalization that setLayerKind applies.
     */
    public int layerKind = 0;

    /**
     * Scratch buffers reused by getMatrixValue and containsPoint to avoid allocating on every
     * query; their contents are only meaningful during the call that fills them.
     */
    private final float[] matrixValues = new float[9];
    private final float[] rectPoints = new float[8];
    private final float[] pointBuffer = new float[2];
    private final float[] cornerPoints = new float[8];
    private final float[] transformedCorners = new float[8];
    private final RectF bounds = new RectF();

    protected BackgroundLayerElement target;
    protected PorterDuff.Mode blendMode;
    protected int layerIndex;

    public boolean selected = false;
    /** The layer is hidden from the canvas (a hidden mask, or a layer the page hid). */
    public boolean hidden;
    /** How the layer was last changed (the cutout page sets 2 for a changed text layer). */
    public int updateState;

    /**
     * Each new layer takes the next id from IdGenerator when constructed; setLayerId can replace
     * it later, for example when restoring a layer.
     */
    protected int layerId = IdGenerator.nextId();

    public abstract int getType();

    private final boolean mirrored = false;
    private final String tag = "";

    private final Matrix matrix = new Matrix();

    /**
     * A null element is ignored, so once a target is attached it can be replaced but never
     * cleared.
     */
    public void setTarget(BackgroundLayerElement element) {
        if (element != null) {
            target = element;
        }
    }

    /** Locked layers can not be selected or moved (the element's lock). */
    public boolean isLocked() {
        return target != null && target.lock;
    }

    /**
     * With no target attached the call does nothing, and isLocked keeps returning false.
     */
    public void setLocked(boolean locked) {
        if (target != null) {
            target.lock = locked;
        }
    }

    public BackgroundLayerElement getTarget() {
        return target;
    }

    public void onUpdate() {
    }

    // Draw your layer here
    public abstract void draw(Canvas canvas, int zIndex);

    public boolean isFlippable() {
        return false;
    }

    public ColorFilter getColorFilter() {
        return null;
    }

    // Mask bitmap, null by default
    public Bitmap getMaskBitmap() {
        return null;
    }

    // Return [0-255] alpha used to draw the layer
    public int getAlpha() {
        return 255;
    }

    public void onStateChanged(boolean state) {
    }

    // Override it if you want do something after setting bitmap
    public void onBitmapSet(Bitmap bitmap) {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getLayerId() {
        return layerId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    /** Id of the group the layer belongs to (a mask's group, a group's own id); 0 for none. */
    public int getGroupId() {
        return 0;
    }

    /** Whether a drag may snap the layer to the image's edges. */
    public boolean canSnapToEdge() {
        return true;
    }

    // Values 1-3 are kept, anything else resets to 0
    public void setLayerKind(int layerKind) {
        switch (layerKind) {
            case 1:
                this.layerKind = 1;
                break;

            case 2:
                this.layerKind = 2;
                break;

            case 3:
                this.layerKind = 3;
                break;

            default:
                this.layerKind = 0;
                break;
        }
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Returns the live instance, so changes the caller makes to it move the layer directly.
     */
    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Compares the rotation exactly, so 89.99 degrees counts as not aligned, while -90 passes
     * because the absolute value is taken.
     */
    public boolean isAxisAligned() {
        float rotation = Math.abs(getRotation());
        return rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270;
    }

    /**
     * Copies the values, so later changes to the argument do not affect this layer.
     */
    public ILayer setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public void fillBoundsCorners(float[] boundsPoints) {
        // top-left
        boundsPoints[0] = 0;
        boundsPoints[1] = 0;
        // top-right
        boundsPoints[2] = getWidth();
        boundsPoints[3] = 0;
        // bottom-left
        boundsPoints[4] = 0;
        boundsPoints[5] = getHeight();
        // bottom-right
        boundsPoints[6] = getWidth();
        boundsPoints[7] = getHeight();
    }

    public void mapPoints(final float[] dst, final float[] src) {
        matrix.mapPoints(dst, src);
    }

    /**
     * Uses the given matrix, not the layer's own. mapRect yields the axis-aligned box around the
     * mapped rectangle, so a rotated layer gets a box larger than its outline.
     */
    public void mapBounds(Matrix mapMatrix, RectF dst) {
        dst.left = 0;
        dst.top = 0;
        dst.right = getWidth();
        dst.bottom = getHeight();
        mapMatrix.mapRect(dst);
    }

    public PointF getCenter() {
        final PointF point = new PointF();
        fillCenter(point);
        return point;
    }

    /**
     * The center is in the layer's local, unmapped coordinates.
     */
    public void fillCenter(PointF center) {
        center.set(
                getWidth() * 1F / 2,
                getHeight() * 1F / 2
        );
    }

    public PointF getMappedCenter() {
        final PointF point = getCenter();

        float[] tempSrc = new float[2];
        float[] tempDst = new float[2];
        mapCenter(point, tempSrc, tempDst);

        return point;
    }

    /**
     * Fills dst with the local center, copies it into tempDst, maps it through the layer matrix
     * into tempSrc, then writes the mapped point back into dst. Passing buffers lets callers avoid
     * the two allocations made by getMappedCenter.
     */
    public void mapCenter(final PointF dst, float[] tempSrc, float[] tempDst) {
        fillCenter(dst);
        tempDst[0] = dst.x;
        tempDst[1] = dst.y;
        mapPoints(tempSrc, tempDst);
        dst.set(tempSrc[0], tempSrc[1]);
    }

    /**
     * Scales only by the x-axis scale factor, so a matrix with different x and y scales still uses
     * the x scale for the height.
     */
    public float getDisplayHeight() {
        return getHeight() * (getMatrixScale(matrix));
    }

    public float getHeightWithMatrix(Matrix matrix) {
        return getHeight() * (getMatrixScale(matrix));
    }

    public float getDisplayWidth() {
        return getWidth() * (getMatrixScale(matrix));
    }

    public float getWidthWithMatrix(Matrix matrix) {
        return getWidth() * (getMatrixScale(matrix));
    }

    /**
     * The length of the mapped x unit vector, sqrt(scaleX² + skewY²). For example, scale 2 rotated
     * 90 degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2.
     */
    public float getMatrixScale(Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    public float getRotation() {
        return getRotationOf(matrix);
    }

    /**
     * For a rotation of θ, Android's matrix holds MSKEW_X = -sin θ and MSCALE_X = cos θ. Example:
     * setRotate(30) gives atan2(-0.5, 0.866) = -30, negated to 30. Results fall in (-180, 180].
     */
    public float getRotationOf(Matrix matrix) {
        return (float) Math.toDegrees(-Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X)));
    }

    /**
     * Copies all nine values into the shared matrixValues array before reading one.
     */
    public float getMatrixValue(Matrix matrix, final int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Hit test in canvas coordinates: maps the four local corners through the layer matrix, then
     * rotates the corners and the point by minus the layer's rotation about the origin. After that
     * the layer is an upright rectangle, and a plain bounds check decides.
     */
    public boolean containsPoint(final float[] point) {
        Matrix unrotateMatrix = new Matrix();
        unrotateMatrix.setRotate(-getRotation());
        fillBoundsCorners(cornerPoints);
        mapPoints(transformedCorners, cornerPoints);
        unrotateMatrix.mapPoints(rectPoints, transformedCorners);
        unrotateMatrix.mapPoints(pointBuffer, point);
        computeBounds(bounds, rectPoints);
        return bounds.contains(pointBuffer[0], pointBuffer[1]);
    }

    /**
     * Rounds each coordinate to one decimal, so 10.04 becomes 10.0, which absorbs float noise left
     * by the unrotation. Values are read as x,y pairs, and a trailing odd value is ignored. With
     * no pairs, the infinite start values survive and sort() leaves an infinite rectangle.
     */
    public static void computeBounds(RectF rect, float[] points) {
        rect.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        for (int i = 1; i < points.length; i += 2) {
            float x = ((float) Math.round(points[i - 1] * 10)) / 10;
            float y = ((float) Math.round(points[i] * 10)) / 10;
            rect.left = (x < rect.left) ? x : rect.left;
            rect.top = (y < rect.top) ? y : rect.top;
            rect.right = (x > rect.right) ? x : rect.right;
            rect.bottom = (y > rect.bottom) ? y : rect.bottom;
        }
        rect.sort();
    }

    /**
     * Each constant is a distinct power of two, so each uses its own bit.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Position {
        int CENTER = 1;
        int TOP = 2;
        int LEFT = 4;
        int RIGHT = 8;
        int BOTTOM = 16;
        int RANDOM = 32;
    }

    /**
     * Passes 1080 by 1080 limits to the decoder and returns null if decoding fails. Otherwise it
     * copies into a mutable ARGB_8888 bitmap and recycles the decoded one, so the caller owns only
     * the copy.
     */
    public static Bitmap loadBitmap(String bitmapPath) {
        Bitmap bitmap = BitmapDecodeUtils.decodeBitmap(bitmapPath, 1080, 1080);
        if (bitmap == null) {
            return null;
        }

        // Need mutable
        Bitmap mutable = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.recycle();
        bitmap = mutable;

        return bitmap;
    }

}
