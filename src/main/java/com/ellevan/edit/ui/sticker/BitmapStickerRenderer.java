/*
 * Renders an image sticker from the shared StickerInfo in two ways: draw and onPostDraw paint a
 * still view, and drawFrame paints one moment of a timed show, hide and inner animation. Each
 * entry point rotates the canvas about the bounds centre inside a save/restore pair, so its
 * transforms are undone before returning. drawFrame picks the phase, drawAnimated applies either a
 * transform or a mask wipe, and both end in drawLayer, which crops the cached bitmap through
 * computeSourceRect. The two paints and srcRect are reused scratch state shared by all these
 * methods, so fillPaint's alpha is set back to 0xFF at the end of each drawing pass.
 */
package com.ellevan.edit.ui.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ellevan.bean.FrameData;
import com.ellevan.bean.ImageOrBlockAnimation;
import com.ellevan.bean.InnerAnimation;
import com.ellevan.bean.MaskAnimation;
import com.ellevan.bean.TransformAnimation;

public class BitmapStickerRenderer extends StickerBase {
    /**
     * Shared by every draw path; style, colour and alpha are set just before each use, and alpha
     * is reset to 0xFF afterwards.
     */
    private Paint fillPaint;
    /**
     * DST_OUT: wherever this paint draws, pixels already in the current layer are erased, which is
     * how mask wipes hide part of the sticker.
     */
    private Paint clearPaint;
    /**
     * Scratch source rectangle, rewritten before every bitmap draw; computeSourceRect may narrow
     * it to a crop.
     */
    private Rect srcRect;
    /**
     * Solid fill for dynamic or cutout stickers whose bitmap is still null.
     */
    private int fallbackColor;
    /**
     * Drawn centred at its intrinsic size on top of the fallback fill.
     */
    private Drawable placeholder;

    public BitmapStickerRenderer(int bigColor, Drawable placeholder) {
        this.fallbackColor = bigColor;
        this.placeholder = placeholder;
        fillPaint = new Paint();
        this.srcRect = new Rect();
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public int getWidth() {
        // Size comes from the on-canvas bounds, not from the bitmap, and is 0 while no info is
        // attached.
        if (info == null) {
            return 0;
        }
        return info.bounds.width();
    }

    @Override
    public int getHeight() {
        if (info == null) {
            return 0;
        }
        return info.bounds.height();
    }

    @Override
    public void release() {
        // Only drops the cache reference; the next drawFrame re-reads info.bitmap through
        // cacheBitmap.
        cachedBitmap = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until setInfo has supplied info.
        if (info == null) {
            return;
        }
        canvas.save();
        float cx = info.bounds.centerX();
        float cy = info.bounds.centerY();
        canvas.rotate(info.rotation, cx, cy);
        FrameData style = info.style;
        // Clipping to clipPath confines the image and also cuts away the outer half of the border
        // stroke drawn below.
        canvas.clipPath(info.clipPath);
        switch (info.type) {
            case "static":
                // A static sticker without a bitmap draws nothing but the border.
                if (info.bitmap == null) {
                    break;
                }
                srcRect.set(0, 0, info.bitmap.getWidth(), info.bitmap.getHeight());
                // style.alpha is a 0..1 fraction scaled to a paint alpha, e.g. 0.5 gives 127.
                fillPaint.setAlpha((int) (style.alpha * 0xff));
                // The whole bitmap is stretched into bounds, whatever its aspect ratio.
                canvas.drawBitmap(info.bitmap, srcRect, info.bounds, fillPaint);
                break;
            case "dynamic":
            case "cutout":
                // Until a bitmap exists, a fallback fill plus a centred placeholder stands in for
                // the content.
                if (info.bitmap == null) {
                    fillPaint.setColor(fallbackColor);
                    fillPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(info.bounds, fillPaint);


                    // Half sizes use integer division, e.g. a 48x48 placeholder in bounds centred
                    // at (100,100) gets (76,76,124,124); an odd size loses one pixel.
                    int l1 = info.bounds.centerX() - placeholder.getIntrinsicWidth() / 2;
                    int t1 = info.bounds.centerY() - placeholder.getIntrinsicHeight() / 2;
                    int r1 = info.bounds.centerX() + placeholder.getIntrinsicWidth() / 2;
                    int b1 = info.bounds.centerY() + placeholder.getIntrinsicHeight() / 2;
                    placeholder.setBounds(l1, t1, r1, b1);
                    placeholder.draw(canvas);
                } else if (info.drawable != null) {
                    info.drawable.setImageAlpha((int) (style.alpha * 0xff));
                    info.drawable.draw(canvas);
                }

                break;
        }
        // Stroke width is doubled because the stroke straddles the path and the clip removes its
        // outer half, leaving borderWidth visible.
        if (info.clipPath != null && style.borderWidth > 0) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(style.borderColor);
            fillPaint.setStrokeWidth(style.borderWidth * 2);
            canvas.drawPath(info.clipPath, fillPaint);
        }
        // Restores full opacity for the next user of fillPaint; style and colour stay as last set.
        fillPaint.setAlpha(0xFF);
        canvas.restore();
    }

    @Override
    public void onPostDraw(Canvas canvas) {
        if (info == null) {
            return;
        }
        canvas.save();
        float cx = info.bounds.centerX();
        float cy = info.bounds.centerY();
        canvas.rotate(info.rotation, cx, cy);
        FrameData style = info.style;
        canvas.clipPath(info.clipPath);
        switch (info.type) {
            case "static":
                if (info.bitmap == null) {
                    break;
                }
                srcRect.set(0, 0, info.bitmap.getWidth(), info.bitmap.getHeight());
                fillPaint.setAlpha((int) (style.alpha * 0xff));
                canvas.drawBitmap(info.bitmap, srcRect, info.bounds, fillPaint);
                break;
            case "dynamic":
            case "cutout":
                if (info.bitmap == null) {
                    fillPaint.setColor(fallbackColor);
                    fillPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(info.bounds, fillPaint);


                    int l1 = info.bounds.centerX() - placeholder.getIntrinsicWidth() / 2;
                    int t1 = info.bounds.centerY() - placeholder.getIntrinsicHeight() / 2;
                    int r1 = info.bounds.centerX() + placeholder.getIntrinsicWidth() / 2;
                    int b1 = info.bounds.centerY() + placeholder.getIntrinsicHeight() / 2;
                    placeholder.setBounds(l1, t1, r1, b1);
                    placeholder.draw(canvas);
                } else {
                    srcRect.set(0, 0, info.bitmap.getWidth(), info.bitmap.getHeight());
                    fillPaint.setAlpha((int) (style.alpha * 0xff));
                    canvas.drawBitmap(info.bitmap, srcRect, info.bounds, fillPaint);
                }

                break;
        }
        if (info.clipPath != null && style.borderWidth > 0) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(style.borderColor);
            fillPaint.setStrokeWidth(style.borderWidth * 2);
            canvas.drawPath(info.clipPath, fillPaint);
        }
        fillPaint.setAlpha(0xFF);
        canvas.restore();
    }
    /**
     * Bitmap used by drawFrame, taken from info.bitmap by cacheBitmap and cleared by release.
     */
    private Bitmap cachedBitmap ;
    @Override
    public void drawFrame(Canvas canvas, int frame) {
        // Animated drawing needs both info and its animation config; otherwise the frame is
        // skipped.
        if (info == null || info.animation == null) {
            return;
        }
        canvas.save();
        float cx = info.bounds.centerX();
        float cy = info.bounds.centerY();
        canvas.rotate(info.rotation, cx, cy);
        ImageOrBlockAnimation showAnimation = info.animation.showAnimation;
        ImageOrBlockAnimation hideAnimation = info.animation.hideAnimation;
        InnerAnimation innerAnimation = info.animation.innerAnimation;
        // The inner animation spans from the show start (or 0) to the hide end (or info.anchorY),
        // recomputed every frame so changes to the outer timings take effect.
        if (innerAnimation != null) {
            float start = showAnimation != null ? showAnimation.getAnimStart() : 0;
            float end = hideAnimation != null ? hideAnimation.getAnimEnd() : info.anchorY;
            innerAnimation.setStartTime(start);
            innerAnimation.setEndTime(end);
        }
        cacheBitmap();
        if (showAnimation != null && hideAnimation != null) {
            // A hide that begins before the show ends is discarded, so overlapping timings play
            // only the show animation and then hold the sticker.
            if (hideAnimation.getAnimStart() < showAnimation.getAnimEnd()) {
                hideAnimation = null;
            }
        }
        // Animation bounds are multiplied by 1000 to compare with frame: with the show ending at
        // 1.5 and the hide starting at 4, frames 1501 to 3999 draw the plain layer. Frames before
        // the show, after the hide, or on an exact boundary that isActive does not claim draw
        // nothing.
        if (showAnimation != null && hideAnimation != null) {
            if (showAnimation.isActive(frame)) {
                drawAnimated(canvas, showAnimation, innerAnimation, frame, true);
            } else if (hideAnimation.isActive(frame)) {
                drawAnimated(canvas, hideAnimation, innerAnimation, frame, false);
            } else if (frame > showAnimation.getAnimEnd() * 1000
                    && frame < hideAnimation.getAnimStart() * 1000) {
                drawLayer(canvas, info.style.alpha, innerAnimation, frame);
            }
        } else if (showAnimation != null) {
            if (showAnimation.isActive(frame)) {
                drawAnimated(canvas, showAnimation, innerAnimation, frame, true);
            } else if (frame > showAnimation.getAnimEnd() * 1000) {
                drawLayer(canvas, info.style.alpha, innerAnimation, frame);
            }
        } else if (hideAnimation != null) {
            if (hideAnimation.isActive(frame)) {
                drawAnimated(canvas, hideAnimation, innerAnimation, frame, false);
            } else if (frame < hideAnimation.getAnimStart() * 1000) {
                drawLayer(canvas, info.style.alpha, innerAnimation, frame);
            }
        } else {
            // With neither a show nor a hide animation, the layer is drawn on every frame.
            drawLayer(canvas, info.style.alpha, innerAnimation, frame);
        }
        canvas.restore();
    }

    /**
     * Captures info.bitmap once for the three known types; any other type leaves the cache null,
     * so drawLayer draws nothing.
     */
    private void cacheBitmap() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return;
        }
        switch (info.type) {
            case "static":
            case "dynamic":
            case "cutout":
                if (cachedBitmap == null) {
                    cachedBitmap = info.bitmap;
                }
                break;
        }
    }

    private void drawLayer(Canvas canvas, float alpha, InnerAnimation anim, int frame) {
        // A missing or recycled bitmap draws nothing, border included.
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            return;
        }
        FrameData style = info.style;
        // Clipping again here happens after drawAnimated's transforms, so the clip moves, rotates
        // and scales along with the sticker.
        if (info.clipPath != null) {
            canvas.clipPath(info.clipPath);
        }
        srcRect.set(0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight());
        fillPaint.setAlpha((int) (alpha * 0xff));
        // The crop applies only while the inner animation is active; otherwise the full bitmap is
        // shown.
        if (anim != null && anim.isActive(frame)) {
            computeSourceRect(cachedBitmap, anim, frame);
        }
        canvas.drawBitmap(cachedBitmap, srcRect, info.bounds, fillPaint);
        if (info.clipPath != null && style.borderWidth > 0) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(style.borderColor);
            fillPaint.setStrokeWidth(style.borderWidth * 2);
            canvas.drawPath(info.clipPath, fillPaint);
        }
        fillPaint.setAlpha(0xFF);
    }

    // Picks the part of the bitmap shown for the current step of the inner animation
    private void computeSourceRect(Bitmap bitmap, InnerAnimation anim, int frame) {
        // scale is strength times 0.4. For a 1000x800 bitmap at strength 1, maxDx is 400 and maxDy
        // is 320, the travel every mode below uses.
        if (anim == null) {
            return;
        }
        float scale = anim.getStrength() / 2.0f * 0.8f;
        int r = bitmap.getWidth();
        int b = bitmap.getHeight();
        float progress = anim.getProgress(frame);
        int maxDx = (int) (bitmap.getWidth() * scale);
        int maxDy = (int) (bitmap.getHeight() * scale);
        int l = 0;
        int t;
        switch (anim.getMode()) {
            // The crop shrinks evenly from all sides as progress rises: at 0.5, dx is 100 and dy
            // is 80, giving (100,80,900,720), so the image appears to grow.
            case ZOOMIN: {
                int dx = (int) (maxDx / 2 * progress);
                int dy = (int) (maxDy / 2 * progress);
                l = Math.max(dx, 0);
                t = Math.max(dy, 0);
                r = Math.min(bitmap.getWidth() - dx, bitmap.getWidth());
                b = Math.min(bitmap.getHeight() - dy, bitmap.getHeight());
                break;
            }
            // Starts at the tightest crop (200,160,800,640) at progress 0 and opens to the full
            // bitmap at 1.
            case ZOOMOUT: {
                int halfX = maxDx / 2;
                int dx = (int) (halfX * progress);
                int halfY = maxDy / 2;
                int dy = (int) (halfY * progress);
                l = Math.max(halfX - dx, 0);
                t = Math.max(halfY - dy, 0);
                r = Math.max(bitmap.getWidth() - halfX + dx, bitmap.getWidth() - halfX);
                b = Math.max(bitmap.getHeight() - halfY + dy, bitmap.getHeight() - halfY);
                break;
            }
            // A fixed-size window, maxDx narrower and maxDy shorter than the bitmap, slides from x
            // 400..1000 at progress 0 to x 0..600 at 1, with y 160..640 throughout.
            case LEFT: {
                int dx = (int) (maxDx * progress);
                l = Math.max(maxDx - dx, 0);
                t = maxDy / 2;
                r = bitmap.getWidth() - dx;
                b = bitmap.getHeight() - t;
                break;
            }
            // Mirror of LEFT: x runs from 0..600 at progress 0 to 400..1000 at 1.
            case RIGHT:
                l = (int) (maxDx * progress);
                t = maxDy / 2;
                r = bitmap.getWidth() - maxDx + l;
                b = bitmap.getHeight() - t;
                break;
            // Vertical form of LEFT: y runs from 320..800 at progress 0 to 0..480 at 1, with x
            // fixed at 200..800.
            case TOP: {
                int dy = (int) (maxDy * progress);
                l = maxDx / 2;
                t = Math.max(maxDy - dy, 0);
                r = bitmap.getWidth() - l;
                b = bitmap.getHeight() - dy;
                break;
            }
            // y runs from 0..480 at progress 0 to 320..800 at 1.
            case BOTTOM:
                t = (int) (maxDy * progress);
                l = maxDx / 2;
                r = bitmap.getWidth() - l;
                b = bitmap.getHeight() - maxDy + t;
                break;
            // Any other mode keeps the full bitmap, since l, r and b still hold their initial
            // values.
            default:
                t = 0;
                break;
        }
        srcRect.set(l, t, r, b);
    }

    /**
     * Draws one show or hide step: a TransformAnimation moves the whole layer through canvas
     * transforms, while a MaskAnimation draws into an offscreen layer and erases part of it. If
     * the active animation is neither type, nothing is drawn.
     */
    private void drawAnimated(Canvas canvas,
                              ImageOrBlockAnimation anim,
                              InnerAnimation innerAnim,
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
        if (a1 != null) {
            float cx = info.bounds.centerX();
            float cy = info.bounds.centerY();
            // These transforms pivot on the bounds centre and add to the rotation already applied
            // by drawFrame, whose restore undoes them.
            float fraction = a1.interpolate(progress);
            float rotate = a1.rotate(fraction, showAnim);
            canvas.rotate(rotate, cx, cy);

            float sx = a1.scaleX(fraction, showAnim);
            float sy = a1.scaleY(fraction, showAnim);
            canvas.scale(sx, sy, cx, cy);

            float tx = a1.translateX(fraction, showAnim, info.anchorX);
            float ty = a1.translateY(fraction, showAnim, info.anchorX);
            canvas.translate(tx, ty);

            // Alpha is interpolated from the raw progress, not from the eased fraction.
            float alpha = a1.interpolateAlpha(progress, info.style.alpha, showAnim);
            drawLayer(canvas, alpha, innerAnim, frame);
        } else if (a0 != null) {
            float alpha = a0.interpolate(progress, info.style.alpha, showAnim);
            // The offscreen layer confines clearPaint's erasure to this sticker's pixels, leaving
            // what lies beneath intact; restoreToCount composites the result back.
            count = canvas.saveLayer(info.bounds.left, info.bounds.top,
                    info.bounds.right, info.bounds.bottom, fillPaint);
            drawLayer(canvas, alpha, innerAnim, frame);
            float transit = a0.getTransition().ease(progress);
            int left = info.bounds.left;
            int top = info.bounds.top;
            int right = info.bounds.right;
            int bottom = info.bounds.bottom;
            switch (a0.getAnimationMode()) {
                // Erases everything right of left plus width times transit, so the visible strip
                // grows from the left edge: 200 wide at transit 0.25 leaves 50 pixels.
                case LEFT:
                    left += (int) (info.bounds.width() * transit);
                    canvas.drawRect(left, top, right, bottom, clearPaint);
                    break;
                case RIGHT:
                    right -= (int) (info.bounds.width() * transit);
                    canvas.drawRect(left, top, right, bottom, clearPaint);
                    break;
                case TOP:
                    top += (int) (info.bounds.height() * transit);
                    canvas.drawRect(left, top, right, bottom, clearPaint);
                    break;
                case BOTTOM:
                    bottom -= (int) (info.bounds.height() * transit);
                    canvas.drawRect(left, top, right, bottom, clearPaint);
                    break;
                // Erases both sides outside a centred band 2*dx wide, so the sticker opens from
                // the middle; width()/2 is integer division, e.g. a width of 201 gives 100 times
                // transit.
                case HORIZONTALCENTER:
                    int dx = (int) (info.bounds.width() / 2 * transit);
                    int hc = info.bounds.left + info.bounds.width() / 2;
                    canvas.drawRect(left, top, hc - dx, bottom, clearPaint);
                    canvas.drawRect(hc + dx, top, right, bottom, clearPaint);
                    break;
                case VERTICALCENTER:
                    int dy = (int) (info.bounds.height() / 2 * transit);
                    int vc = info.bounds.top + info.bounds.height() / 2;
                    canvas.drawRect(left, top, right, vc - dy, clearPaint);
                    canvas.drawRect(left, vc + dy, right, bottom, clearPaint);
                    break;
            }
            canvas.restoreToCount(count);
        }
    }
}
