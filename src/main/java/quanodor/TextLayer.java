/*
 * Snapshot of a text sticker for the edit history: content, font name, color, bounds, rotation and
 * alignment. create() reads these from the sticker and layer data, and equals() lets EditOperation
 * skip edits that change nothing.
 */
package quanodor;

import android.graphics.Rect;
import android.text.TextUtils;

import com.ellevan.bean.Layer;
import com.ellevan.edit.ui.sticker.StickerInfo;

public class TextLayer extends LayerBase {

    public String text;
    public String fontName;
    public int textColor;
    public Rect rect;
    public float rotate;
    public int align;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Compares text, font, color, rotation and alignment, then the bounds; strings go through
        // TextUtils.equals, so two nulls match.
        if (o instanceof TextLayer) {
            TextLayer textLayer = (TextLayer) o;
            if (! TextUtils.equals(this.text, textLayer.text)) {
                return false;
            }

            if (! TextUtils.equals(this.fontName, textLayer.fontName)) {
                return false;
            }

            if (this.textColor != textLayer.textColor) {
                return false;
            }

            // Floats are compared exactly, so any difference in rotation counts as a change.
            if (this.rotate != textLayer.rotate) {
                return false;
            }

            if (this.align != textLayer.align) {
                return false;
            }

            if (! this.rect.equals(textLayer.rect)) {
                return false;
            }

            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[Text layerId:").append(layerId).append(";")
                .append("text:").append(text).append(";")
                .append("fontName:").append(fontName).append(";")
                .append("textColor:").append(textColor).append(";")
                .append("rect:").append(rect).append(";")
                .append("align:").append(align).append(";")
                .append("rotate:").append(rotate).append("]");
        return sb.toString();
    }

    public TextLayer(int layerId) {
        super(layerId);
    }

    public static TextLayer create(Layer layerInfo, StickerInfo info) {
        // Null input gives a null snapshot, which EditOperation treats as nothing to record.
        if (layerInfo == null || info == null) {
            return null;
        }

        TextLayer layer = new TextLayer(layerInfo.index);
        // Live text from the overlay takes priority; the layer's stored text data is used only
        // when there is no overlay.
        if (info.overlay != null) {
            layer.text = info.overlay.getInputText();
        } else {
            layer.text = layerInfo.textData.text;
        }
        layer.fontName = info.extra.style.fontName;
        layer.align = info.extra.style.alignment;
        layer.textColor = info.extra.style.colorValue;
        // The bounds are copied, so the snapshot does not follow later changes to the sticker.
        layer.rect = new Rect(info.bounds);
        layer.rotate = info.rotation;

        return layer;
    }

}
