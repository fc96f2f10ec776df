/*
 * Reuses the shared resource parsing to build StickerInfo entries. It then wraps them in a single
 * StickerTopicInfo, so callers receive a list of topics.
 */
package quanodor

import android.content.Context
import org.json.JSONObject

class UnsplashStickerParser(
    context: Context
) : AbstractResourceParser<StickerInfo>(context) {
    override fun build(bean: ResourceBean): StickerInfo {
        return toStickerInfo(bean)
    }

    fun toStickerInfo(unsplashBean: ResourceBean): StickerInfo {
        // Every Unsplash sticker is NORMAL and free, placed under category 2000000 with index
        // 2000000. checked mirrors whether the repository already has a local file.
        return StickerInfo(
            id = unsplashBean.id,
            categoryId = UNSPLASH_CATEGORY_ID,
            topicName = "Unsplash",
            index = UNSPLASH_TOPIC_ID,
            author = unsplashBean.author,
            title = unsplashBean.title,
            des = unsplashBean.desc,
            downloadUrl = unsplashBean.res,
            thumbnailUrl = unsplashBean.previewUrl,
            checked = unsplashBean.isLocal,
            filePath = unsplashBean.filePath,
            stickerType = MaterialType.NORMAL,
            price = 0
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun parse(jsonObject: JSONObject, save: Boolean): List<StickerTopicInfo> {
        // The cast holds because build returns a StickerInfo for every item. When the list is
        // empty, no topic is created, so the result is an empty list rather than an empty topic.
        val list = super.parse(jsonObject, save) as List<StickerInfo>
        val topicList = ArrayList<StickerTopicInfo>()
        if (list.isNotEmpty()) {
            topicList.add(
                StickerTopicInfo(
                    UNSPLASH_TOPIC_ID,
                    classifyName = "Powered By Unsplash",
                    author = "",
                    icon = "",
                    banner = "",
                    materials = list
                )
            )
        }
        return topicList
    }
}
