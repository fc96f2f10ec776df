/*
 * One undoable edit: a type (background, image or text), a mode, a code naming the changed
 * property, and the layer snapshots before and after it. Each static create method builds the new
 * snapshot from the current sticker state and reads the previous one from the EditHistory. It then
 * writes the new snapshot back into the history, so creating an operation also moves the history's
 * current state forward. The text and image versions return null when there is nothing to record.
 * getText, getImage and getBackground pick the old or new snapshot and return it only when it has
 * the matching type.
 */
package quanodor;

import com.ellevan.bean.Layer;
import com.ellevan.edit.ui.sticker.StickerInfo;

public class EditOperation {

    public static final int TYPE_BACKGROUND = 101;
    public static final int TYPE_IMAGELAYER = 102;
    public static final int TYPE_TEXTLAYER = 103;


    public static final int MODE_MODIFY = 0;

    public static final int TEXT_CODE_CONTENT = 1001;
    public static final int TEXT_CODE_FONT = 1002;
    public static final int TEXT_CODE_COLOR = 1003;
    public static final int TEXT_CODE_ROTATE = 1004;
    public static final int TEXT_CODE_ALIGN = 1005;
    public static final int TEXT_CODE_FRAME = 1006;

    public static final int IMAGE_CODE_BITMAP = 2001;
    public static final int IMAGE_CODE_BRIGHTNESS = 2002;
    public static final int IMAGE_CODE_CONSTANT = 2003;
    public static final int IMAGE_CODE_FLIP = 2004;
    public static final int IMAGE_CODE_ROTATE = 2005;
    public static final int IMAGE_CODE_ZOOM = 2006;

    public static final int BG_CODE_COLOR = 3001;


    public int type;
    public int mode;
    public int code;

    public LayerBase oldOperation;
    public LayerBase newOperation;

    /**
     * Private, so instances come only from the create methods.
     */
    private EditOperation() {
    }

    public TextLayer getText(boolean old) {
        LayerBase operation = old ? oldOperation : newOperation;
        if (operation instanceof TextLayer) {
            return (TextLayer) operation;
        }

        return null;
    }

    public static EditOperation createTextOperation(EditHistory history, Layer layerInfo, StickerInfo info, int code) {
        EditOperation op = new EditOperation();
        op.type = TYPE_TEXTLAYER;
        op.mode = MODE_MODIFY;
        op.code = code;

        TextLayer layer = TextLayer.create(layerInfo, info);

        op.newOperation = layer;
        // The old snapshot is null the first time a layer index is seen; equals(null) then returns
        // false, so the operation is recorded.
        op.oldOperation = history.textLayers.get(layerInfo.index);

        if (op.newOperation == null) {
            return null;
        }

        // An unchanged snapshot returns null before the map is updated, so an edit that changes
        // nothing leaves the history as it was.
        if (op.newOperation.equals(op.oldOperation)) {
            return null;
        }

        history.textLayers.put(layerInfo.index, layer);

        return op;
    }

    public ImageLayer getImage(boolean old) {
        LayerBase operation = old ? oldOperation : newOperation;
        if (operation instanceof ImageLayer) {
            return (ImageLayer) operation;
        }

        return null;
    }


    public static EditOperation createImageOperation(EditHistory history, Layer layerInfo, StickerInfo info, int code) {
        EditOperation op = new EditOperation();
        op.type = TYPE_IMAGELAYER;
        op.mode = MODE_MODIFY;
        op.code = code;

        ImageLayer layer = ImageLayer.create(history, layerInfo, code, info);
        op.newOperation = layer;
        op.oldOperation = history.imageLayers.get(layerInfo.index);

        if (op.newOperation == null) {
            return null;
        }

        if (op.newOperation.equals(op.oldOperation)) {
            return null;
        }

        history.imageLayers.put(layerInfo.index, layer);

        return op;
    }

    public BackgroundLayer getBackground(boolean old) {
        LayerBase operation = old ? oldOperation : newOperation;
        if (operation instanceof BackgroundLayer) {
            return (BackgroundLayer) operation;
        }

        return null;
    }

    /**
     * Unlike the text and image versions, this makes no equality check, so setting the same color
     * still yields an operation. The old value is null when no background was set yet.
     */
    public static EditOperation createBackgroundOperation(EditHistory history, int color) {
        EditOperation op = new EditOperation();
        op.type = TYPE_BACKGROUND;
        op.mode = MODE_MODIFY;
        op.code = BG_CODE_COLOR;

        BackgroundLayer layer = BackgroundLayer.create(color);
        op.newOperation = layer;

        if (op.newOperation == null) {
            return null;
        }

        op.oldOperation = history.backgroundLayer;

        history.backgroundLayer = layer;

        return op;
    }

    @Override
    public String toString() {
        // The name helpers below give null for an unknown type, mode or code, which prints as
        // "null".
        StringBuffer sb = new StringBuffer();
        sb.append("[operation:").append(getTypeName()).append(";")
                .append(getModeName()).append(";")
                .append(getCodeName()).append(";")
                .append("\n oldOperation:").append(oldOperation).append(";")
                .append("\n newOperation:").append(newOperation)
                .append("]");
        return sb.toString();
    }

    private String getTypeName() {
        switch (type) {
            case TYPE_BACKGROUND:
                return "background";
            case TYPE_IMAGELAYER:
                return "image";
            case TYPE_TEXTLAYER:
                return "text";
        }
        return null;
    }

    private String getModeName() {
        switch (mode) {
            case MODE_MODIFY:
                return "modify";
        }
        return null;
    }

    /**
     * Maps each code constant to a short label; text codes are in the 1000s, image codes in the
     * 2000s, and the background color code is 3001.
     */
    private String getCodeName() {
        switch (code) {
            case TEXT_CODE_CONTENT:
                return "text-str";
            case TEXT_CODE_FONT:
                return "text-font";
            case TEXT_CODE_COLOR:
                return "text-color";
            case TEXT_CODE_ROTATE:
                return "text-rotate";
            case TEXT_CODE_ALIGN:
                return "text-align";
            case TEXT_CODE_FRAME:
                return "text-frame";
            case IMAGE_CODE_BITMAP:
                return "img-bitmap";
            case IMAGE_CODE_BRIGHTNESS:
                return "img-brightness";
            case IMAGE_CODE_CONSTANT:
                return "img-constant";
            case IMAGE_CODE_FLIP:
                return "img-flip";
            case IMAGE_CODE_ROTATE:
                return "img-rotate";
            case IMAGE_CODE_ZOOM:
                return "img-zoom";
            case BG_CODE_COLOR:
                return "bg-color";
        }
        return null;
    }
}
