package defPackage;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import com.fennomex.camera.lite.sticker.layer.ILayer;

import quanodor.BitmapCacheManager;

/**
 * One cut-out photo: the keys under which its source picture, cut-out result and mask sit in
 * BitmapCacheManager, and where it lies in the source (bounds). id keys the source picture and
 * key the cut-out; when there is no mask both name the same bitmap.
 */
public class CutoutItem {
    public String id;
    public String key;
    public String maskKey;
    public String graffitiKey;
    /** The cut-out, kept at hand so that it does not depend on the cache. */
    public Bitmap bitmap;
    public Bitmap maskBitmap;
    /** Where the cut-out lies in the source picture; null when the whole picture was kept. */
    public Rect bounds;
    public String originalPath;
    public String cutoutPath;

    public CutoutItem() {
    }

    /**
     * The cut-out a layer shows: its picture (cached under a new key) and its file, with the source
     * picture, mask and place of the cut-out the layer was made from when it keeps one.
     */
    public CutoutItem(ILayer layer) {
        if (layer == null) {
            return;
        }
        bitmap = layer.getMaskBitmap();
        quanodor.BackgroundLayerElement target = layer.getTarget();
        if (target != null) {
            cutoutPath = target.path;
            if (target.item != null) {
                id = target.item.id;
                maskKey = target.item.maskKey;
                originalPath = target.item.originalPath;
                bounds = target.item.bounds == null ? null : new Rect(target.item.bounds);
            }
        }
        key = String.valueOf(IdGenerator.nextLayerId());
        if (bitmap != null) {
            BitmapCacheManager.getInstance().putBitmap(key, bitmap);
        }
    }

    public Bitmap getSourceBitmap() {
        return id == null ? null : BitmapCacheManager.getInstance().getBitmap(id);
    }

    public Bitmap getResultBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        // The smart-crop page keeps its cut-out (the picture with the mask as alpha) as the mask.
        return key == null ? getMaskBitmap() : BitmapCacheManager.getInstance().getBitmap(key);
    }

    public Bitmap getMaskBitmap() {
        if (maskBitmap != null) {
            return maskBitmap;
        }
        return maskKey == null ? null : BitmapCacheManager.getInstance().getBitmap(maskKey);
    }

    /** The cut-out from memory or, failing that, from the file it was saved to. */
    public Bitmap loadCutoutBitmap() {
        Bitmap result = getResultBitmap();
        if (result == null && !TextUtils.isEmpty(cutoutPath)) {
            result = ILayer.loadBitmap(cutoutPath);
        }
        return result;
    }

    public CutoutItem copy() {
        CutoutItem item = new CutoutItem();
        item.id = id;
        item.key = key;
        item.maskKey = maskKey;
        item.graffitiKey = graffitiKey;
        item.bitmap = bitmap;
        item.maskBitmap = maskBitmap;
        item.bounds = bounds == null ? null : new Rect(bounds);
        item.originalPath = originalPath;
        item.cutoutPath = cutoutPath;
        return item;
    }
}
