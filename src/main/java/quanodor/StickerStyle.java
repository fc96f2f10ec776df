package quanodor;

/**
 * A style picked for a sticker's text (StickerEditCallback.onStyleSelected). No code reads a
 * member of it, so it holds none.
 */
public class StickerStyle {
}
