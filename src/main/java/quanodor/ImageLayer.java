/*
 * Snapshot of an image layer for the edit history. The bitmap lives in BitmapCache under cacheKey,
 * next to the flip state, transform matrix, brightness, contrast and filter. create() stores a new
 * bitmap only for IMAGE_CODE_BITMAP edits and otherwise reuses the key from the layer's existing
 * snapshot, so several snapshots can share one cached bitmap. getBitmap() reads the bitmap back by
 * key.
 */
package quanodor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.camera.lite.business.filter.Filter;
import com.ellevan.bean.Layer;
import com.ellevan.edit.ui.sticker.StickerInfo;

public class ImageLayer extends LayerBase {
    public String cacheKey;

    public boolean flipped;

    public Matrix matrix;

    public float brightness;
    public float contrast;

    public Filter filter;


    public ImageLayer(int layerId) {
        super(layerId);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Compares cacheKey, flip, brightness, contrast and matrix, in that order.
        if (o instanceof ImageLayer) {
            ImageLayer imageLayer = (ImageLayer) o;
            // TextUtils.equals treats two null keys as equal.
            if (! TextUtils.equals(this.cacheKey, imageLayer.cacheKey)) {
                return false;
            }

            if (this.flipped != imageLayer.flipped) {
                return false;
            }

            if (this.brightness != imageLayer.brightness) {
                return false;
            }

            if (this.contrast != imageLayer.contrast) {
                return false;
            }

            if (! this.matrix.equals(imageLayer.matrix)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[Image layerId:").append(layerId).append(";")
                .append("bitmapCache:").append(cacheKey).append(";")
                .append("flip:").append(flipped).append(";")
                .append("matrix:").append(matrix).append(";")
                .append("brightness:").append(brightness).append(";")
                .append("contrast:").append(contrast).append("]");
        return sb.toString();
    }

    public static ImageLayer create(EditHistory history, Layer layerInfo, int code, StickerInfo info) {
        if (layerInfo == null || info == null) {
            return null;
        }

        ImageLayer imageLayer = new ImageLayer(layerInfo.index);
        if (code != EditOperation.IMAGE_CODE_BITMAP) {
            // Precondition: the history must already hold a snapshot for this layer index, because
            // origin's key is read directly.
            ImageLayer origin = history.imageLayers.get(layerInfo.index);
            imageLayer.cacheKey = origin.cacheKey;
        } else {
            if (info.bitmap != null) {
                // The key is the current time in milliseconds, as a decimal string.
                imageLayer.cacheKey = "" + System.currentTimeMillis();
                BitmapCache.getInstance().putBitmap(imageLayer.cacheKey, info.bitmap);
            } else {
                imageLayer.cacheKey = null;
            }
        }
        if (info.drawable != null) {
            imageLayer.flipped = info.drawable.isFlipped();
            // The drawable's matrix is copied, so later changes to the drawable do not alter this
            // snapshot.
            imageLayer.matrix = new Matrix(info.drawable.getImageMatrix());
        } else {
            imageLayer.flipped = false;
        }

        // The sticker keeps brightness in scaleX and contrast in scaleY, the same fields
        // FilterManager.commitFilter writes.
        imageLayer.contrast = info.scaleY;
        imageLayer.brightness = info.scaleX;

        imageLayer.filter = info.filter;

        return imageLayer;
    }

    public Bitmap getBitmap() {
        // A null key, set when a bitmap edit had no bitmap, returns null without touching the
        // cache.
        if (cacheKey == null) {
            return null;
        }
        return BitmapCache.getInstance().getBitmap(cacheKey);
    }

}
