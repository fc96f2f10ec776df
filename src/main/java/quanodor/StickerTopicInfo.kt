/*
 * A sticker topic: classify id and name, author, icon and banner strings, and optional materials.
 */
package quanodor

class StickerTopicInfo(val classifyId: Int,
                       val classifyName: String,
                       val author: String,
                       val icon: String,
                       val banner: String,
                       val materials: List<StickerInfo>?) {
}
