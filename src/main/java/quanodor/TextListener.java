package quanodor;

import android.graphics.Typeface;

/**
 * The story editor's text tabs (font, colour, alignment): the current values of the text layer and
 * the values to preview; onOpen when a tab opens, cancel and apply end the preview.
 */
public interface TextListener extends BaseCallback {
    void onOpen();

    void onAlignChanged(int align);

    int getAlign();

    void onFontChanged(Typeface typeface, String name);

    String getTypefaceName();

    void onColorChanged(int color);

    int getColor();

    void onReset();
}
