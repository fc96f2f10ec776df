/*
 * Matrix and rectangle helpers for placing a sticker drawable in a puzzle area. They read scale
 * and rotation from a Matrix, build a matrix that fits a drawable over an area, and compare the
 * sticker's corners with the area's corners. For each comparison, both are first rotated back into
 * the sticker's unrotated frame, where axis-aligned bounding boxes can be compared. All methods
 * share one static value buffer and one scratch matrix, so calls must stay on a single thread.
 */
package defPackage;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

public class MatrixUtils {


    /**
     * Overwritten on every getMatrixValue call, so read each result before making the next call.
     */
    private static final float[] tmpValues = new float[9]; // matrix components
    private static final Matrix tmpMatrix = new Matrix();

    /**
     * Length of the transformed x axis. For a uniform scale s with rotation θ, MSCALE_X is s·cosθ
     * and MSKEW_Y is s·sinθ, so the result is s. For example, a scale of 2 rotated 90° gives
     * sqrt(0²+2²) = 2.
     */
    public static float getScale(Matrix matrix) {
        return (float) Math.sqrt(Math.pow(getMatrixValue(matrix, Matrix.MSCALE_X), 2) + Math.pow(getMatrixValue(matrix, Matrix.MSKEW_Y), 2));
    }

    /**
     * For a rotation θ, MSKEW_X is -sinθ·s and MSCALE_X is cosθ·s, so negating atan2 gives back θ
     * in degrees. A rotation of 30° gives atan2(-0.5, 0.866) = -30, which is negated to 30.
     */
    public static float getRotation(Matrix matrix) {
        return (float) -(Math.atan2(getMatrixValue(matrix, Matrix.MSKEW_X), getMatrixValue(matrix, Matrix.MSCALE_X)) * (180 / Math.PI));
    }

    public static float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(tmpValues);
        return tmpValues[valueIndex];
    }

    /**
     * Smallest uniform scale at which the drawable covers the area after the area is rotated by
     * -rotation. For example, a 100x100 area at 45° has a bounding box of about 141.4x141.4; with
     * a 200x100 drawable the ratios are 0.707 and 1.414, so the result is 1.414. A null
     * transformer gives 1.
     */
    public static float computeScale(StickerTransformer data) {
        if (data == null) {
            return 1.0F;
        }
        tmpMatrix.reset();
        tmpMatrix.setRotate(-data.getRotation());
        float[] mappedCorner = rectToPoints(data.getBounds().getBounds());
        tmpMatrix.mapPoints(mappedCorner);
        RectF cropRect = getBoundingRect(mappedCorner);
        float scaleX = cropRect.width() / data.getDrawableWidth();
        float scaleY = cropRect.height() / data.getDrawableHeight();
        return Math.max(scaleX, scaleY);
    }

    /**
     * Returns true when the sticker's bounding box, turned by -deltaRotation, contains the area's
     * bounding box turned the same way. data must not be null, and its mapped corners must supply
     * eight values.
     */
    static boolean isInside(StickerTransformer data, float deltaRotation) {
        tmpMatrix.reset();
        tmpMatrix.setRotate(-deltaRotation);
        float[] mappedPoint = new float[8];
        float[] mappedPoint2 = new float[8];

        tmpMatrix.mapPoints(mappedPoint, data.getMappedCorners());
        tmpMatrix.mapPoints(mappedPoint2, rectToPoints(data.getBounds().getBounds()));

        RectF selectRect = getBoundingRect(mappedPoint);
        RectF cropRect = getBoundingRect(mappedPoint2);

        return selectRect.contains(cropRect);
    }

    /**
     * Returns the gaps the sticker leaves inside the area as two vectors in screen space: the
     * left/top pair first, then the right/bottom pair. Null input returns eight zeros instead of
     * four values.
     */
    static float[] getOutOfBoundsOffset(StickerTransformer data) {

        if (data == null) {
            return new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        }

        tmpMatrix.reset();
        tmpMatrix.setRotate(-data.getRotation());

        float[] mappedFloats = data.getMappedCorners();
        float[] mappedPoint = Arrays.copyOf(mappedFloats, mappedFloats.length);

        float[] mappedPoint2 = rectToPoints(data.getBounds().getBounds());

        tmpMatrix.mapPoints(mappedPoint);
        tmpMatrix.mapPoints(mappedPoint2);

        RectF mappedSelectRect = MatrixUtils.getBoundingRect(mappedPoint);
        RectF mappedCropRect = MatrixUtils.getBoundingRect(mappedPoint2);

        float[] offset =
                new float[]{
                        (mappedSelectRect.left - mappedCropRect.left),
                        mappedSelectRect.top - mappedCropRect.top,
                        mappedSelectRect.right - mappedCropRect.right,
                        mappedSelectRect.bottom - mappedCropRect.bottom,
                };
        // A positive left or top difference means the sticker edge sits inside the area, and a
        // negative right or bottom difference means the same; any other value is covered and
        // becomes 0. With no rotation, a sticker box of (10,0,200,200) over an area of
        // (0,0,210,150) gives [10,0,-10,0].
        offset[0] = (offset[0] > 0) ? offset[0] : 0;
        offset[1] = (offset[1] > 0) ? offset[1] : 0;
        offset[2] = (offset[2] < 0) ? offset[2] : 0;
        offset[3] = (offset[3] < 0) ? offset[3] : 0;

        // Rotating by +rotation about the origin turns both offset pairs back into screen-space
        // vectors. They are directions, so no translation is involved.
        tmpMatrix.reset();
        tmpMatrix.setRotate(data.getRotation());
        tmpMatrix.mapPoints(offset);

        return offset;
    }

    /**
     * Axis-aligned bounds of x,y pairs. Coordinates are rounded to one decimal, so 3.14159 becomes
     * 3.1, which absorbs float noise left by rotation. A trailing odd value is ignored. An empty
     * array leaves the infinities, which sort turns into an infinite rectangle.
     */
    public static RectF getBoundingRect(float[] floatArray) {
        RectF rect = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        float x;
        float y;
        for (int i = 1; i < floatArray.length; i += 2) {
            x = (float) Math.round(floatArray[i - 1] * 10) / 10;
            y = (float) Math.round(floatArray[i] * 10) / 10;

            rect.left = x < rect.left ? x : rect.left;
            rect.top = y < rect.top ? y : rect.top;
            rect.right = x > rect.right ? x : rect.right;
            rect.bottom = y > rect.bottom ? y : rect.bottom;
        }
        rect.sort();
        return rect;
    }

    public static float[] rectToPoints(RectF rect) {
        // Corners in the order top-left, top-right, bottom-right, bottom-left.
        return new float[]{rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
    }

    public static Matrix createTransform(StickerTransformer data, float padding) {
        PuzzleArea bounds = data.getBounds();
        Drawable drawable = data.getDrawable();
        return createFitMatrix(bounds, drawable, padding);
    }

    /**
     * Sizes come from the drawable's intrinsic width and height, which Android reports as -1 for
     * drawables that have no intrinsic size.
     */
    public static Matrix createFitMatrix(PuzzleArea bounds, Drawable d, float padding) {
        final int dWidth = d.getIntrinsicWidth();
        final int dHeight = d.getIntrinsicHeight();
        return createFitMatrixForSize(bounds, dWidth, dHeight, padding);
    }

    /**
     * First centres the drawable on the area (the half sizes use integer division), then scales it
     * uniformly about the area centre so it covers the area plus padding.
     */
    private static Matrix createFitMatrixForSize(PuzzleArea bounds, int dWidth, int dHeight, float padding) {
        RectF areaRectF = bounds.getBounds();
        Matrix theMatrix = new Matrix();
        theMatrix.postTranslate(areaRectF.centerX() - dWidth / 2, areaRectF.centerY() - dHeight / 2);
        float scale;
        // Cross-multiplying compares aspect ratios without dividing. A 600x200 drawable in a
        // 300x200 area is wider (120000 > 60000), so it is scaled by height to (200+padding)/200
        // and its width overflows. A 100x100 drawable in the same area is scaled by width to
        // 300/100 = 3.
        if (dWidth * areaRectF.height() > areaRectF.width() * dHeight) {
            scale = (areaRectF.height() + padding) / dHeight;
        } else {
            scale = (areaRectF.width() + padding) / dWidth;
        }
        theMatrix.postScale(scale, scale, areaRectF.centerX(), areaRectF.centerY());
        return theMatrix;
    }


}
