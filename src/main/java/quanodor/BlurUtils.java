/*
 * Records and renders blur effects, either for the background or for the layer the sticker layout
 * is currently handling. applyBlurBean converts mask-view positions into bitmap pixels and gives a
 * blur description to the layout. updateBlurLayer compares the result with the saved state and
 * pushes an undo node only when it differs. blurBitmap makes a fully blurred copy of a bitmap with
 * RenderScript. applyCircleBlur and applyLineBlur join two bitmaps through a circle or band mask
 * taken from drawable resources, with the second bitmap's pixels kept inside the mask.
 */
package quanodor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.ptu.photoeditor.R;
import com.fennomex.camera.lite.cutout.ui.blur.BlurBean;
import com.fennomex.camera.lite.sticker.layer.ILayer;

import defPackage.BlurMaskView;
import defPackage.CutoutEditCanvasView;

public class BlurUtils {
    public static void applyDefaultBlur(CutoutEditCanvasView stickerView, StickerLayerManager layerManager, LayerListener option) {
        // This passes straight to the canvas view, which decides what the mode value 4 means.
        stickerView.applyLayerManager(layerManager, option, 4);
    }

    public static void updateBlurLayer(UndoRedoHistory history,
                                       CutoutEditCanvasView stickerView,
                                       StickerLayerManager layerManager,
                                       LayerListener option, String callPath, boolean justStyle) {
        // 21101 is the background mode
        if (option.id == 21101) {
            BackgroundLayerElement state = layerManager.getBackgroundState();
            // A fresh element built from the canvas is compared with the manager's saved
            // background state. An equal blur leaves history untouched.
            BackgroundLayerElement target = stickerView.createBackgroundLayerElement(callPath);
            if (isSameBlur(state.blurBean, target.blurBean)) {
                return;
            }
            target.replaceFlag = justStyle ? 1 : 0;
            history.pushHistory(HistoryNode.createBackgroundReplacementNode(history, target));
        } else {
            // Only the layer the layout is currently handling is checked. With none, nothing is
            // recorded.
            ILayer layer = stickerView.getStickerLayout().getHandingLayer();
            if (layer == null) {
                return;
            }

            // The manager's backup of this layer is the before-state, and the layer's live target
            // is the after-state.
            BackgroundLayerElement state = layerManager.getBackupState(layer);
            BackgroundLayerElement target = layer.getTarget();
            if (isSameBlur(state.blurBean, target.blurBean)) {
                return;
            }

            target.replaceFlag = justStyle ? 1 : 0;
            history.pushHistory(HistoryNode.createLayerNode(history, layer, option, 0));
        }
    }

    /**
     * Returns true when the blurs match. A null target matches a null bg or a bg of type 0, but a
     * bg of type 101 makes it a change. A non-null target uses its own equals.
     */
    private static boolean isSameBlur(BlurBean bg, BlurBean target) {
        boolean result = true;
        if (target == null) {
            if (bg != null && bg.type != 0) {
                result = false;
            }
        } else {
            result = target.equals(bg);
        }
        return result;
    }

    public static void applyBlurBean(CutoutEditCanvasView stickerView,
                                     LayerListener option,
                                     BlurBean blurBean) {
        if (option == null) {
            return;
        }

        // A copy is made so that the position fields written below never change the caller's bean.
        BlurBean bean = blurBean.copy();
        if (option.id == 21101) {
            BlurMaskView blurMaskView = stickerView.getBlurMaskView();
            Rect workRect = blurMaskView.getWorkRect();
            // This converts mask-view coordinates into background-bitmap pixels. For example, a
            // 2000-pixel-wide bitmap shown in a 1000-wide work rect gives a scale of 2, and a
            // center at x 600 with left 100 becomes l = 1000.
            float scale = stickerView.getBackgroundBitmap().getWidth() * 1.0f / workRect.width();
            int l = (int) ((blurMaskView.getCenterX() - workRect.left)  * scale);
            int t = (int) ((blurMaskView.getCenterY() - workRect.top)  * scale);
            // only blur types 101 and 102 take their position from the mask view
            switch (bean.type) {
                case 101:
                    bean.radius = (int) (blurMaskView.getRadius() * scale);
                    bean.centerX = l;
                    bean.centerY = t;
                    break;
                case 102:
                    // The band's full line height is scaled and then halved, so radius holds half
                    // the band thickness. The angle is copied unscaled.
                    bean.radius = (int) (blurMaskView.getLineHeight() * scale) / 2;
                    bean.centerX = l;
                    bean.centerY = t;
                    bean.angle = blurMaskView.getAngle();
                    break;
                default:
                    break;
            }
            stickerView.getStickerLayout().applyBlurEffect(null, bean);
            // The layout gets bean, and the background element keeps a separate copy, so the two
            // never share one instance.
            stickerView.getBackgroundLayerElement().blurBean = bean.copy();
        } else {
            ILayer layer = stickerView.getStickerLayout().getHandingLayer();
            if (layer != null) {
                // The copy is stored on the layer before the effect is drawn. With no handling
                // layer, nothing changes.
                layer.getTarget().blurBean = bean.copy();
                stickerView.getStickerLayout().applyBlurEffect(layer, bean);
            }
        }
    }

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        // The result is a mutable copy that receives the output, so the input bitmap stays
        // unchanged.
        Bitmap outBitmap = bitmap.copy(bitmap.getConfig(), true);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(
                rs,
                bitmap,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
        );

        Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 means four 8-bit channels, which matches ARGB_8888 bitmaps.
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25 only.
        blur.setRadius(radius);
        blur.setInput(input);
        blur.forEach(output);
        output.copyTo(outBitmap);
        return outBitmap;
    }

    /**
     * Returns a new bitmap that shows sectionRegion outside a circle of the given radius around
     * (l, t), and rememberBlur inside it. The drawable's alpha, stretched over that square, shapes
     * the edge.
     */
    public static Bitmap applyCircleBlur(Context context, Bitmap rememberBlur, Bitmap sectionRegion, float radius, final float l, final float t) {
        final boolean hasAlpha = rememberBlur.hasAlpha();
        Bitmap iconRegion = BitmapFactory.decodeResource(context.getResources(), R.drawable.blur_circle_item);
        final Rect iconRect = new Rect(0, 0, iconRegion.getWidth(), iconRegion.getHeight());
        // The int casts cut the bounds down to whole pixels. For example, l 100.7 with radius 20
        // gives a left edge of 80.
        final RectF destRect = new RectF((int) (l - radius), (int) (t - radius), (int) (l + radius), (int) (t + radius));
        Bitmap dstBitmap = rememberBlur.copy(rememberBlur.getConfig(),true);
        Canvas canvas = new Canvas(dstBitmap);
        int saveCount;
        int width = rememberBlur.getWidth(), height = rememberBlur.getHeight();
        Paint paint = new Paint();
        // Without the clearing steps, rememberBlur in the copy would show through every
        // transparent pixel of sectionRegion. So this branch starts from an empty canvas and adds
        // only the masked circle.
        if (hasAlpha) {
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(sectionRegion, 0, 0, paint);
            // DST_OUT removes sectionRegion wherever the icon has alpha, which leaves a hole in
            // the shape of the circle.
            paint.setXfermode(mode);
            canvas.drawBitmap(iconRegion, iconRect, destRect, paint);
            canvas.restoreToCount(saveCount);
            Bitmap croppedRegion = rememberBlur.copy(rememberBlur.getConfig(),true);
            Canvas crop = new Canvas(croppedRegion);
            crop.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // Only the circle's bounds are composited here, and DST_IN keeps rememberBlur only
            // where the icon is opaque.
            saveCount = crop.saveLayer(destRect.left, destRect.top, destRect.right, destRect.bottom, null, Canvas.ALL_SAVE_FLAG);
            paint.setXfermode(null);
            crop.drawBitmap(rememberBlur, 0, 0, paint);
            mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            paint.setXfermode(mode);
            crop.drawBitmap(iconRegion, iconRect, destRect, paint);
            crop.restoreToCount(saveCount);

            // ADD fills the hole with the cropped circle. Outside the circle the added pixels are
            // transparent, so sectionRegion is left unchanged.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            canvas.drawBitmap(croppedRegion, 0, 0, paint);

        } else {
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            // An opaque source can be drawn straight over the rememberBlur copy. The punched
            // circle then shows that copy through it.
            saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(sectionRegion, 0, 0, paint);
            paint.setXfermode(mode);
            canvas.drawBitmap(iconRegion, iconRect, destRect, paint);
            canvas.restoreToCount(saveCount);
        }
        return dstBitmap;
    }

    /**
     * Works like applyCircleBlur, but the mask is a band of the given height through (l, t),
     * rotated by angle degrees around that point.
     */
    public static Bitmap applyLineBlur(Context context, Bitmap rememberBlur, Bitmap sectionRegion, float height, final float angle, float l, float t) {
        final boolean hasAlpha = rememberBlur.hasAlpha();
        Bitmap iconRegion = BitmapFactory.decodeResource(context.getResources(), R.drawable.blur_line_item);
        Bitmap dstBitmap = rememberBlur.copy(rememberBlur.getConfig(),true);
        Canvas canvas = new Canvas(dstBitmap);
        int saveCount;
        int width = rememberBlur.getWidth(), h = rememberBlur.getHeight();
        Paint paint = new Paint();
        int maxWh = Math.max(width, h);
        // The band reaches twice the larger side of the bitmap on each side of l, so it still
        // crosses the whole image at any angle. For example, a 1000 by 800 bitmap gives a band
        // from l - 2000 to l + 2000.
        RectF destRect = new RectF(l - maxWh * 2, t - height / 2.0f, l + maxWh * 2, t + height / 2.0f);
        final Rect iconRect = new Rect(0, 0, iconRegion.getWidth(), iconRegion.getHeight());
        if (hasAlpha) {
            Bitmap croppedRegion = rememberBlur.copy(rememberBlur.getConfig(),true);
            Canvas crop = new Canvas(croppedRegion);

            crop.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            saveCount = crop.saveLayer(0, 0, width, h, null, Canvas.ALL_SAVE_FLAG);

            paint.setXfermode(null);

            crop.rotate(angle, l, t);
            crop.drawBitmap(iconRegion, iconRect, destRect, paint);
            // The rotation is undone before rememberBlur is drawn, so only the band is rotated and
            // the bitmap lands upright.
            crop.rotate(-angle, l, t);

            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            paint.setXfermode(mode);
            // SRC_IN keeps rememberBlur only inside the band that was just drawn.
            crop.drawBitmap(rememberBlur, 0, 0, paint);
            crop.restoreToCount(saveCount);

            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            saveCount = canvas.saveLayer(0, 0, width, h, null, Canvas.ALL_SAVE_FLAG);
            paint.setXfermode(null);
            canvas.drawBitmap(sectionRegion, 0, 0, paint);
            canvas.rotate(angle, l, t);
            mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            paint.setXfermode(mode);
            canvas.drawBitmap(iconRegion, iconRect, destRect, paint);
            // restoreToCount also removes the rotation, so the ADD draw below is placed unrotated.
            canvas.restoreToCount(saveCount);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            // The band of rememberBlur fills the hole cut from sectionRegion, and transparent
            // pixels leave the rest as it was.
            canvas.drawBitmap(croppedRegion, 0, 0, paint);

        } else {
            // For an opaque source, the band cut from sectionRegion exposes the rememberBlur copy
            // beneath it.
            PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            saveCount = canvas.saveLayer(0, 0, width, h, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(sectionRegion, 0, 0, paint);
            canvas.rotate(angle, l, t);
            paint.setXfermode(mode);
            canvas.drawBitmap(iconRegion, iconRect, destRect, paint);
            canvas.restoreToCount(saveCount);
        }
        return dstBitmap;
    }
}
