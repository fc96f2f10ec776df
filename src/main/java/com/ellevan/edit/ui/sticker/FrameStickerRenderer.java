/*
 * Paints a coloured frame with an optional border around a sticker area, using its own frameInfo
 * rather than the inherited info. draw and onPostDraw paint the steady frame in the
 * animConfig.frame style, while drawFrame picks the show, hide or steady phase from animConfig and
 * uses frameInfo.style. drawAnimated applies either canvas transforms or a mask wipe around
 * drawBackground, reusing one fill paint and a DST_OUT clear paint.
 */
package com.ellevan.edit.ui.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ellevan.bean.FrameData;
import com.ellevan.bean.ImageOrBlockAnimation;
import com.ellevan.bean.MaskAnimation;
import com.ellevan.bean.TransformAnimation;

public class FrameStickerRenderer extends StickerBase {
    private final String tag = "";

    /**
     * Set once in the constructor and read by every method.
     */
    private StickerInfo frameInfo;
    private Paint fillPaint;
    /**
     * DST_OUT erases pixels of the current offscreen layer wherever it paints.
     */
    private Paint clearPaint;
    private final boolean hasBorder = false;

    /**
     * Everything here is read from frameInfo. The inherited info field set by setInfo is never read by
     * this class.
     */
    public FrameStickerRenderer(StickerInfo info) {
        this.frameInfo = info;
        fillPaint = new Paint();
        clearPaint = new Paint();

        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void draw(Canvas canvas) {
        // Needs bounds and animConfig to be non-null. Style comes from animConfig.frame, not from
        // frameInfo.style as in drawFrame.
        canvas.save();
        float cx = frameInfo.bounds.centerX();
        float cy = frameInfo.bounds.centerY();

        FrameData style = frameInfo.animConfig.frame;
        canvas.rotate(frameInfo.rotation, cx, cy);
        // The clip also trims the outer half of the border stroke, hence the doubled stroke width
        // below.
        canvas.clipPath(frameInfo.clipPath);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(style.backgroundColor);
        // Setting alpha after setColor overrides the colour's own alpha, e.g. style.alpha 0.5
        // gives 127.
        fillPaint.setAlpha((int) (style.alpha * 0xff));
        canvas.drawRect(frameInfo.bounds, fillPaint);
        if (frameInfo.clipPath != null && style.borderWidth > 0) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(style.borderColor);
            fillPaint.setAlpha((int) (style.alpha * 0xff));
            fillPaint.setStrokeWidth(style.borderWidth * 2);
            canvas.drawPath(frameInfo.clipPath, fillPaint);
        }
        canvas.restore();
    }

    @Override
    public void onPostDraw(Canvas canvas) {
        // Repaints the steady frame after the base hook, but only when an animation config exists.
        super.onPostDraw(canvas);
        if (frameInfo.animConfig != null) {
            draw(canvas);
        }
    }

    @Override
    public void drawFrame(Canvas canvas, int frame) {
        // Both frameInfo and animConfig must exist for any animated output.
        if (frameInfo == null) {
            return;
        }
        if (frameInfo.animConfig == null) {
            return;
        }
        canvas.save();
        float cx = frameInfo.bounds.centerX();
        float cy = frameInfo.bounds.centerY();
        canvas.rotate(frameInfo.rotation, cx, cy);
        ImageOrBlockAnimation showAnimation = frameInfo.animConfig.showAnimation;
        ImageOrBlockAnimation hideAnimation = frameInfo.animConfig.hideAnimation;
        // A hide starting before the show ends is dropped, leaving only the show followed by a
        // held frame.
        if (showAnimation != null && hideAnimation != null) {
            if (hideAnimation.getAnimStart() < showAnimation.getAnimEnd()) {
                hideAnimation = null;
            }
        }
        // Animation times are multiplied by 1000 to compare with frame; frames between the phases
        // show the steady background, while frames before the show or after the hide show nothing.
        if (showAnimation != null && hideAnimation != null) {
            if (showAnimation.isActive(frame)) {
                drawAnimated(canvas, showAnimation, frame, true);
            } else if (hideAnimation.isActive(frame)) {
                drawAnimated(canvas, hideAnimation, frame, false);
            } else if (frame > showAnimation.getAnimEnd() * 1000
                    && frame < hideAnimation.getAnimStart() * 1000) {
                drawBackground(canvas, frameInfo.style.alpha);
            }
        } else if (showAnimation != null) {
            if (showAnimation.isActive(frame)) {
                drawAnimated(canvas, showAnimation, frame, true);
            } else if (frame > showAnimation.getAnimEnd() * 1000) {
                drawBackground(canvas, frameInfo.style.alpha);
            }
        } else if (hideAnimation != null) {
            if (hideAnimation.isActive(frame)) {
                drawAnimated(canvas, hideAnimation, frame, false);
            } else if (frame < hideAnimation.getAnimStart() * 1000) {
                drawBackground(canvas, frameInfo.style.alpha);
            }
        } else {
            // With no show or hide animation, the frame is painted on every frame.
            drawBackground(canvas, frameInfo.style.alpha);
        }
        canvas.restore();
    }

    @Override
    public int getWidth() {
        // Reports the frame's bounds, or 0 without frameInfo.
        if (frameInfo == null) {
            return 0;
        }
        return frameInfo.bounds.width();
    }

    @Override
    public int getHeight() {
        if (frameInfo == null) {
            return 0;
        }
        return frameInfo.bounds.height();
    }

    /**
     * The fill uses the alpha passed in, so fades apply to it, while the border keeps style.alpha
     * throughout an animation.
     */
    private void drawBackground(Canvas canvas, float alpha) {
        FrameData style = frameInfo.style;
        // Clipping here happens after drawAnimated's transforms, so the clip moves with the frame.
        canvas.clipPath(frameInfo.clipPath);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(style.backgroundColor);
        fillPaint.setAlpha((int) (alpha * 0xff));
        canvas.drawRect(frameInfo.bounds, fillPaint);
        if (frameInfo.clipPath != null && style.borderWidth > 0) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(style.borderColor);
            fillPaint.setAlpha((int) (style.alpha * 0xff));
            fillPaint.setStrokeWidth(style.borderWidth * 2);
            canvas.drawPath(frameInfo.clipPath, fillPaint);
        }
    }

    private void drawAnimated(Canvas canvas,
                              ImageOrBlockAnimation anim,
                              int frame, boolean showAnim) {
        Object activeAnimation = anim.getActiveAnimation();
        MaskAnimation a0 = null;
        TransformAnimation a1 = null;
        if (activeAnimation instanceof MaskAnimation) {
            a0 = (MaskAnimation) activeAnimation;
        } else if (activeAnimation instanceof TransformAnimation) {
            a1 = (TransformAnimation) activeAnimation;
        }
        int count = 0;
        float progress = anim.getProgress(frame);
        // Rotation, scale and translation pivot on the bounds centre, add to drawFrame's rotation,
        // and are undone by its restore.
        if (a1 != null) {
            float cx = frameInfo.bounds.centerX();
            float cy = frameInfo.bounds.centerY();
            float fraction = a1.interpolate(progress);
            float rotate = a1.rotate(fraction, showAnim);
            canvas.rotate(rotate, cx, cy);

            float sx = a1.scaleX(fraction, showAnim);
            float sy = a1.scaleY(fraction, showAnim);
            canvas.scale(sx, sy, cx, cy);

            float tx = a1.translateX(fraction, showAnim, frameInfo.anchorX);
            float ty = a1.translateY(fraction, showAnim, frameInfo.anchorX);
            canvas.translate(tx, ty);

            float alpha = a1.interpolateAlpha(progress, frameInfo.style.alpha, showAnim);
            drawBackground(canvas, alpha);
        } else if (a0 != null) {
            float alpha = a0.interpolate(progress, frameInfo.style.alpha, showAnim);
            // With a null paint the layer composites back as drawn; it only isolates the DST_OUT
            // erasure to this frame's pixels.
            count = canvas.saveLayer(frameInfo.bounds.left, frameInfo.bounds.top,
                    frameInfo.bounds.right, frameInfo.bounds.bottom, null);
            drawBackground(canvas, alpha);
            float transit = a0.getTransition().ease(progress);
            int left = frameInfo.bounds.left;
            int top = frameInfo.bounds.top;
            int right = frameInfo.bounds.right;
            int bottom = frameInfo.bounds.bottom;
            switch (a0.getAnimationMode()) {
                case LEFT:
                    // Keeps a strip of width times transit at the left edge, e.g. 300 wide at
                    // transit 0.5 keeps 150 pixels.
                    left += (int) (frameInfo.bounds.width() * transit);
                    canvas.drawRect(left, top, right, bottom, clearPaint);
                    break;
                case RIGHT:
                    right -= (int) (frameInfo.bounds.width() * transit);
                    canvas.drawRect(left, top, right, bottom, clearPaint);
                    break;
                case TOP:
                    top += (int) (frameInfo.bounds.height() * transit);
                    canvas.drawRect(left, top, right, bottom, clearPaint);
                    break;
                case BOTTOM:
                    bottom -= (int) (frameInfo.bounds.height() * transit);
                    canvas.drawRect(left, top, right, bottom, clearPaint);
                    break;
                // Keeps a centred band 2*dx wide that opens outward; VERTICALCENTER does the same
                // with height.
                case HORIZONTALCENTER:
                    int dx = (int) (frameInfo.bounds.width() / 2 * transit);
                    int hc = frameInfo.bounds.left + frameInfo.bounds.width() / 2;
                    canvas.drawRect(left, top, hc - dx, bottom, clearPaint);
                    canvas.drawRect(hc + dx, top, right, bottom, clearPaint);
                    break;
                case VERTICALCENTER:
                    int dy = (int) (frameInfo.bounds.height() / 2 * transit);
                    int vc = frameInfo.bounds.top + frameInfo.bounds.height() / 2;
                    canvas.drawRect(left, top, right, vc - dy, clearPaint);
                    canvas.drawRect(left, vc + dy, right, bottom, clearPaint);
                    break;
            }
            canvas.restoreToCount(count);
        }
    }
}
