package quanodor;

/**
 * The text of a sticker layer as its panels hand it on (StickerLayerCallback, TextEditCallback).
 * No code reads a member of it, so it holds none.
 */
public class TextBean {
}
