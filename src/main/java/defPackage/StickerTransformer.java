/*
 * Positions a drawable inside a puzzle area by editing a Matrix shared with the caller. It draws
 * the drawable either clipped to the area's border path or unclipped at a given alpha. Gestures
 * work from a snapshot: saveMatrix stores the matrix, and the from-saved methods restore it before
 * applying absolute offsets. fitToBounds, animateFit and onDrag compare the box around the mapped
 * drawable with the area's edges, then translate, or scale and then translate, until the box
 * covers the area.
 */
package defPackage;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class StickerTransformer {
    private int duration;
    private float lastX;
    private float lastY;
    /**
     * The matrix is stored by reference, not copied, so every transform here changes the caller's
     * Matrix; setMatrix copies values into it to keep that link.
     */
    private Matrix matrix;
    /**
     * The from-saved methods restore this snapshot, so a gesture applies its total offset once
     * instead of adding it up on each event.
     */
    private Matrix savedMatrix;
    private Drawable drawable;
    private PuzzleArea bounds;
    private Rect drawableRect;
    private float[] corners;
    /**
     * getMappedCorners reuses this output buffer, so each call overwrites the array returned by
     * the previous one.
     */
    private float[] mappedCorners;
    private final RectF mappedRect;
    private final PointF pivot;
    private final PointF center;
    private ValueAnimator animator;
    private Matrix tempMatrix;
    private static final Xfermode SRC_IN_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private String tag;

    public StickerTransformer(Drawable drawable, PuzzleArea spec, Matrix matrix) {
        this.duration = 300;
        this.tag = "";
        this.drawable = drawable;
        this.bounds = spec;
        this.matrix = matrix;
        this.savedMatrix = new Matrix();
        this.drawableRect = new Rect(0, 0, this.getDrawableWidth(), this.getDrawableHeight());
        this.corners = new float[]{0.0F, 0.0F, (float) this.getDrawableWidth(), 0.0F, (float) this.getDrawableWidth(), (float) this.getDrawableHeight(), 0.0F, (float) this.getDrawableHeight()};
        this.mappedCorners = new float[8];
        this.mappedRect = new RectF();
        this.pivot = new PointF(spec.getCenterX(), spec.getCenterY());
        this.center = new PointF();
        this.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.animator.setInterpolator(new DecelerateInterpolator());
        this.tempMatrix = new Matrix();
    }

    public void draw(Canvas canvas, boolean forceDrawable) {
        this.drawWithAlpha(canvas, 255, true, forceDrawable);
    }

    public void draw(Canvas canvas, int alpha, boolean forceDrawable) {
        this.drawWithAlpha(canvas, alpha, false, forceDrawable);
    }

    private void drawWithAlpha(Canvas canvas, int alpha, boolean useStencil, boolean forceDrawable) {
        if (this.drawable instanceof BitmapDrawable && !forceDrawable) {
            // The offscreen layer makes SRC_IN compose against only the border path drawn into it,
            // not against what the canvas already holds.
            int saveCount = canvas.saveLayer(null, null, 31);
            Bitmap bmp = ((BitmapDrawable) this.drawable).getBitmap();
            Paint paint = ((BitmapDrawable) this.drawable).getPaint();

            // This is the drawable's own Paint, so the color, alpha and xfermode set here stay on
            // it; the xfermode is cleared after drawing so that later draws are not masked.
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);

            if (useStencil) {
                // the border path acts as a mask; SRC_IN keeps only the bitmap pixels inside it
                canvas.drawPath(this.bounds.getBorderPath(), paint);
                paint.setXfermode(SRC_IN_XFERMODE);
            }

            canvas.drawBitmap(bmp, this.matrix, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        } else {
            canvas.save();
            // Clipping before concat keeps the border path in canvas coordinates rather than in
            // the drawable's own coordinates.
            if (useStencil) {
                canvas.clipPath(this.bounds.getBorderPath());
            }
            canvas.concat(this.matrix);
            // The bounds are set to the intrinsic size on every draw, so the matrix alone decides
            // position and size.
            this.drawable.setBounds(this.drawableRect);
            this.drawable.setAlpha(alpha);
            this.drawable.draw(canvas);
            canvas.restore();
        }
    }

    public PuzzleArea getBounds() {
        return this.bounds;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.drawableRect = new Rect(0, 0, this.getDrawableWidth(), this.getDrawableHeight());
        this.corners = new float[]{0.0F, 0.0F, (float) this.getDrawableWidth(), 0.0F, (float) this.getDrawableWidth(), (float) this.getDrawableHeight(), 0.0F, (float) this.getDrawableHeight()};
    }

    public Drawable getDrawable() {
        return this.drawable;
    }

    public int getDrawableWidth() {
        return this.drawable.getIntrinsicWidth();
    }

    public int getDrawableHeight() {
        return this.drawable.getIntrinsicHeight();
    }

    public boolean containsPoint(float x, float y) {
        return this.bounds.containsPoint(x, y);
    }

    public boolean hasLine(PuzzleLine line) {
        return this.bounds.hasLine(line);
    }

    /**
     * onDrag measures movement from lastX and lastY and moves from savedMatrix, so a drag needs
     * these set and saveMatrix called when it begins.
     */
    public void setLastX(float lastX) {
        this.lastX = lastX;
    }

    public void setLastY(float y) {
        this.lastY = y;
    }

    /**
     * mapRect gives the axis-aligned box around the transformed drawable, so under rotation the
     * box is larger than the drawable. The shared mappedRect is returned and overwritten on each
     * call.
     */
    private RectF getMappedRect() {
        this.matrix.mapRect(this.mappedRect, new RectF(this.drawableRect));
        return this.mappedRect;
    }

    private PointF getCenter() {
        this.getMappedRect();
        this.center.x = this.mappedRect.centerX();
        this.center.y = this.mappedRect.centerY();
        return this.center;
    }

    private float getCurrentScale() {
        return MatrixUtils.getScale(this.matrix);
    }

    public float getRotation() {
        return MatrixUtils.getRotation(this.matrix);
    }

    public float[] getMappedCorners() {
        this.matrix.mapPoints(this.mappedCorners, this.corners);
        return this.mappedCorners;
    }

    /**
     * True when the mapped box covers the area's left, top, right and bottom edges.
     * With edges 0, 0, 100, 100, a box from (-10, 5) to (120, 110) fails because its top edge of 5
     * lies inside the area.
     */
    public boolean isWithinBounds() {
        RectF bounds = this.getMappedRect();
        // Because the comparisons are negated strict ones, an edge lying exactly on the area's
        // edge still counts as covering it.
        return !(bounds.left > this.bounds.getLeft()) && !(bounds.top > this.bounds.getTop()) && !(bounds.right < this.bounds.getRight()) && !(bounds.bottom < this.bounds.getBottom());
    }

    /**
     * Returns true whenever the current scale is at or above the MatrixUtils.computeScale value;
     * onDrag scales up only when this is false.
     */
    public boolean isAtMinScale() {
        float currentScale = MatrixUtils.getScale(this.matrix);
        float minScale = MatrixUtils.computeScale(this);
        return currentScale >= minScale;
    }

    public void saveMatrix() {
        this.savedMatrix.set(this.matrix);
    }

    /**
     * With a saved tx of 0, calls with 10 and then 15 leave tx at 15, not 25, because each call
     * starts again from the snapshot.
     */
    public void moveFromSaved(float dx, float dy) {
        this.matrix.set(this.savedMatrix);
        this.postTranslate(dx, dy);
    }

    public void postTranslate(float dx, float dy) {
        this.matrix.postTranslate(dx, dy);
    }

    private void scaleFromSaved(float scaleX, float scaleY, PointF pivot) {
        this.matrix.set(this.savedMatrix);
        this.postScale(scaleX, scaleY, pivot);
    }

    /**
     * Translation comes before scaling, so the scale also stretches the offset: with pivot (0, 0),
     * dx 10 and scale 2, a point at x 0 ends at x 20.
     */
    public void transformFromSaved(float scaleX, float scaleY, PointF pivot, float dx, float dy) {
        this.matrix.set(this.savedMatrix);
        this.postTranslate(dx, dy);
        this.postScale(scaleX, scaleY, pivot);
    }

    public void setMatrix(Matrix matrix) {
        // set keeps the shared Matrix object, and fitToBounds with no view then translates at
        // once, without animation.
        this.matrix.set(matrix);
        this.fitToBounds(null);
    }

    /**
     * Rotates about the area's centre, then scales up about the drawable's center if below the
     * minimum scale. It translates back inside only after that, because the scale changes the
     * offsets.
     */
    public void rotate(float angle) {
        this.matrix.postRotate(angle, this.bounds.getCenterX(), this.bounds.getCenterY());
        float minScale = MatrixUtils.computeScale(this);
        if (this.getCurrentScale() < minScale) {
            PointF pivot = new PointF();
            pivot.set(this.getCenter());
            // The factor lifts the scale exactly to the minimum, so a current scale of 0.8 and a
            // minimum of 1.0 give 1.25. Both reads happen before postScale, so they agree.
            this.postScale(minScale / this.getCurrentScale(), minScale / this.getCurrentScale(), pivot);
        }

        if (!MatrixUtils.isInside(this, this.getRotation())) {
            float[] offsets = MatrixUtils.getOutOfBoundsOffset(this);
            // The matrix moves back by the negated sums of offsets 0 and 2 for x, and of offsets 1
            // and 3 for y.
            this.postTranslate(-(offsets[0] + offsets[2]), -(offsets[1] + offsets[3]));
        }

    }

    private void animateTranslate(View view, float dx, float dy) {
        // Ending the previous animation and dropping its listener leaves a single update listener
        // writing to the matrix.
        this.animator.end();
        this.animator.removeAllUpdateListeners();
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // At fraction f the offset from the snapshot is f times the total, so the last
                // frame lands exactly on dx, dy; this relies on fitToBounds having saved the
                // matrix first.
                float tx = dx * (Float) animation.getAnimatedValue();
                float ty = dy * (Float) animation.getAnimatedValue();
                StickerTransformer.this.moveFromSaved(tx, ty);
                view.invalidate();
            }
        });
        this.animator.setDuration((long) this.duration);
        this.animator.start();
    }

    public void fitToBounds(View view) {
        if (!this.isWithinBounds()) {
            float dx = 0.0F;
            float dy = 0.0F;
            this.saveMatrix();
            RectF rect = this.getMappedRect();
            // Each failing edge sets the pull-back, and when left and right both fail, the right
            // check runs last and wins: an area of 0 to 100 and a box of 10 to 90 give dx -10,
            // then dx 10, so the box ends at 20 to 100.
            if (rect.left > this.bounds.getLeft()) {
                dx = this.bounds.getLeft() - rect.left;
            }

            if (rect.top > this.bounds.getTop()) {
                dy = this.bounds.getTop() - rect.top;
            }

            if (rect.right < this.bounds.getRight()) {
                dx = this.bounds.getRight() - rect.right;
            }

            if (rect.bottom < this.bounds.getBottom()) {
                dy = this.bounds.getBottom() - rect.bottom;
            }

            if (view == null) {
                this.postTranslate(dx, dy);
            } else {
                this.animateTranslate(view, dx, dy);
            }

        }
    }

    public void animateFit(final View view, boolean force) {
        if (!this.isWithinBounds()) {
            this.saveMatrix();
            // The end state is built on a copy: the copy is scaled about the box centre to the
            // computeScale value, up or down, and that box is then measured against the area to
            // get the translation.
            final float startScale = this.getCurrentScale();
            final float endScale = MatrixUtils.computeScale(this);
            final PointF pivot = new PointF();
            pivot.set(this.getCenter());
            this.tempMatrix.set(this.matrix);
            this.tempMatrix.postScale(endScale / startScale, endScale / startScale, pivot.x, pivot.y);
            RectF rect = new RectF(this.drawableRect);
            this.tempMatrix.mapRect(rect);
            float dx = 0.0F;
            float dy = 0.0F;
            final float dxTotal;
            if (rect.left > this.bounds.getLeft()) {
                dx = this.bounds.getLeft() - rect.left;
            }

            final float dyTotal;
            if (rect.top > this.bounds.getTop()) {
                dy = this.bounds.getTop() - rect.top;
            }

            if (rect.right < this.bounds.getRight()) {
                dx = this.bounds.getRight() - rect.right;
            }

            if (rect.bottom < this.bounds.getBottom()) {
                dy = this.bounds.getBottom() - rect.bottom;
            }

            dxTotal = dx;
            dyTotal = dy;
            this.animator.end();
            this.animator.removeAllUpdateListeners();
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // At fraction 0.5, with a start scale of 0.5 and an end scale of 1.0, the
                    // scale is 0.75, applied as a ratio of 1.5 to the snapshot; at fraction 1 the
                    // ratio equals the one tempMatrix used.
                    float fraction = (Float) animation.getAnimatedValue();
                    float scaleAdjust = startScale + fraction * (endScale - startScale);
                    float scale = scaleAdjust / startScale;
                    float tx = dxTotal * fraction;
                    float ty = dyTotal * fraction;
                    StickerTransformer.this.scaleFromSaved(scale, scale, pivot);
                    // The translation follows the scale, matching how dxTotal and dyTotal were
                    // measured on the already scaled box.
                    StickerTransformer.this.postTranslate(tx, ty);
                    view.invalidate();
                }
            });
            // A forced fit still goes through the animator, but with zero duration.
            if (force) {
                this.animator.setDuration(0L);
            } else {
                this.animator.setDuration((long) this.duration);
            }

            this.animator.start();
        }
    }

    public void onDrag(MotionEvent event, PuzzleLine line) {
        // Movement is halved, so a 40 px finger move shifts the drawable 20 px.
        float dx = (event.getX() - this.lastX) / 2.0F;
        float dy = (event.getY() - this.lastY) / 2.0F;
        // Below the minimum, the drawable scales up about the area's centre, then the matrix and
        // the pointer position are saved so that later events measure from this scaled state.
        if (!this.isAtMinScale()) {
            PuzzleArea bounds = this.getBounds();
            float scale = MatrixUtils.computeScale(this);
            float offsetScale = scale / this.getCurrentScale();
            this.postScale(offsetScale, offsetScale, bounds.getCenter());
            this.saveMatrix();
            this.lastX = event.getX();
            this.lastY = event.getY();
        }

        // A horizontal line lets the drawable move only vertically and a vertical line only
        // horizontally; any other direction moves nothing.
        if (line.getDirection() == PuzzleLine.Direction.HORIZONTAL) {
            this.moveFromSaved(0.0F, dy);
        } else if (line.getDirection() == PuzzleLine.Direction.VERTICAL) {
            this.moveFromSaved(dx, 0.0F);
        }

        RectF rect = this.getMappedRect();
        PuzzleArea spec = this.getBounds();
        // dy is reused for the correction, and as in fitToBounds, bottom overrides top and right
        // overrides left when both edges fail.
        dy = 0.0F;
        float dx1 = 0.0F;
        if (rect.top > spec.getTop()) {
            dy = spec.getTop() - rect.top;
        }

        if (rect.bottom < spec.getBottom()) {
            dy = spec.getBottom() - rect.bottom;
        }

        if (rect.left > spec.getLeft()) {
            dx1 = spec.getLeft() - rect.left;
        }

        if (rect.right < spec.getRight()) {
            dx1 = spec.getRight() - rect.right;
        }

        // After a correction, the clamped matrix and the current pointer become the new start, so
        // later events cannot push past the edge by the amount already clamped.
        if (dx1 != 0.0F || dy != 0.0F) {
            this.lastX = event.getX();
            this.lastY = event.getY();
            this.postTranslate(dx1, dy);
            this.saveMatrix();
        }

    }

    public void setBounds(PuzzleArea piece) {
        // No refit runs here, so the drawable may not cover the new area until a fit runs.
        this.bounds = piece;
    }

    public boolean isAnimating() {
        return this.animator.isRunning();
    }

    /**
     * The duration is in milliseconds, applies to animateTranslate and to animateFit when not
     * forced, and is read when the next animation starts.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * Mirrors about the area's centre without refitting, so the drawable may leave the area
     * until a fit runs.
     */
    public void flipVertical() {
        this.matrix.postScale(1.0F, -1.0F, this.bounds.getCenterX(), this.bounds.getCenterY());
    }

    /**
     * Negates x about the area's centre without refitting, so with a centre x of 50, x 30 maps to
     * 70.
     */
    public void flipHorizontal() {
        this.matrix.postScale(-1.0F, 1.0F, this.bounds.getCenterX(), this.bounds.getCenterY());
    }

    public void postScale(float scaleX, float scaleY, PointF pivot) {
        this.matrix.postScale(scaleX, scaleY, pivot.x, pivot.y);
    }
}
