/*
 * Kinds of sticker material; MaterialDownloader remaps the report index for STATUS and
 * CUTOUT_FOREGROUND.
 */
package quanodor

enum class MaterialType {
    NORMAL, MUSCLE, STATUS, CUTOUT_FOREGROUND, EFFECTS, TEXT, LOCAL, MASK
}
