/*
 * Holds one app-wide selected sticker, null until something assigns it.
 */
package quanodor

object SelectedStickerHolder {
    var selectedSticker: StickerInfo? = null
}
