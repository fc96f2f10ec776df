/*
 * Callback contract through which a sticker picker reports action clicks, sticker selection and
 * change, and items moving between positions.
 */
package quanodor

interface StickerActionListener {

    fun onActionClicked(action: String, materialId: String)

    fun onStickerSelected(position: Int, categoryName: String, sticker: StickerInfo)

    fun onItemChanged(oldPosition: Int, newPosition: Int)

    fun onStickerChanged(position: Int, categoryName: String, sticker: StickerInfo)
}
