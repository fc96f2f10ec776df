/*
 * Represents one entry in cutout editing, either empty or a cutout that holds a
 * BackgroundLayerElement and an optional LayerState mask. The bitmap is not stored in the item;
 * getBitmap looks it up in BitmapCacheManager by the element's bitmapKey. Items are built only
 * through the static factories, and copy() produces a new item through the element's and the
 * mask's own copy methods.
 */
package quanodor;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class CutoutItem {
    /**
     * TYPE_EMPTY and TYPE_CUTOUT are the only values the factories assign to type.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_CUTOUT = 1;
    public int type;

    public BackgroundLayerElement element;

    public LayerState mask;

    /**
     * Returns null when there is no element or when its bitmapKey is empty, without querying the
     * cache.
     */
    public Bitmap getBitmap() {
        if (element != null && !TextUtils.isEmpty(element.bitmapKey)) {
            return BitmapCacheManager.getInstance().getBitmap(element.bitmapKey);
        }

        return null;
    }

    /**
     * An item without an element, such as one from createEmpty, always reads as not visible.
     */
    public boolean isVisible() {
        return element != null && element.visible;
    }

    private CutoutItem() {
    }

    public static CutoutItem fromElement(BackgroundLayerElement element) {
        // A cutout with no mask.
        return create(element, null);
    }

    public static CutoutItem create(BackgroundLayerElement element, LayerState mask) {
        CutoutItem item = new CutoutItem();
        item.type = TYPE_CUTOUT;
        item.element = element;
        item.mask = mask;
        return item;
    }

    /**
     * element and mask stay null, so getBitmap returns null and isVisible returns false.
     */
    public static CutoutItem createEmpty() {
        CutoutItem item = new CutoutItem();
        item.type = TYPE_EMPTY;
        return item;
    }

    /**
     * type is copied even for empty items. element and mask are copied only when present, so null
     * stays null.
     */
    public CutoutItem copy() {
        CutoutItem item = new CutoutItem();
        item.type = this.type;
        if (element != null) {
            item.element = element.copy();
        }
        if (mask != null) {
            item.mask = mask.copy();
        }
        return item;
    }

    @Override
    public String toString() {
        return "{" + "element[" + element + "];" + "type:" + type
                + ";mask=" + mask
                + "}";
    }
}
