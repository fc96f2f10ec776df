/*
 * Builds StickerTopicInfo groups, each holding the StickerInfo entries from its "list" array. Each
 * sticker is marked as downloaded or free according to what the local repository holds for its
 * materialId. parse calls parseTopic for each entry, and parseTopic calls parseSticker for each
 * sticker. The two category helpers split the comma-separated classify fields.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import com.belsaren.quanodor.free.store.database.SolidStoreRepository
import org.json.JSONObject

/**
 * Parses "data.dataList" into topics with their stickers. When save is set, the result is synced
 * under twoClassifyId.
 */
class StickerTopicParser(
    private val context: Context,
    private val twoClassifyId: Int
) : JsonParser {
    override fun parse(jsonObject: JSONObject, save: Boolean): List<StickerTopicInfo> {
        val data = jsonObject.optJSONObject("data")
        val categoryList = ArrayList<StickerTopicInfo>()
        if (data != null) {
            val array = data.optJSONArray("dataList")
            if (array != null) {
                val size = array.length()
                for (i in 0 until size) {
                    val item = array.get(i) as JSONObject
                    val topic = parseTopic(item)
                    categoryList.add(topic)
                }
            }
        }
        // The sync runs after all topics are parsed. It also runs when data or dataList is
        // missing, in which case an empty list is passed for twoClassifyId.
        if (save) {
            StoreDataWriter.syncTopics(context, twoClassifyId, categoryList)
        }
        return categoryList
    }

    private fun parseTopic(jsonObject: JSONObject): StickerTopicInfo {
        val id = jsonObject.optInt("classifyId")
        val name = jsonObject.optString("classifyName")
        val icon = jsonObject.optString("icon")
        val banner = jsonObject.optString("banner")
        // The topic's "author" key is read as its description text and is later passed on as the
        // topic author.
        val topicDesc = jsonObject.optString("author")
        val stickers = jsonObject.optJSONArray("list")
        val stickerList = ArrayList<StickerInfo>()
        if (stickers != null) {
            val size = stickers.length()
            for (i in 0 until size) {
                val item = stickers.get(i) as JSONObject
                val sticker = parseSticker(item)
                stickerList.add(sticker)
            }
        }
        // Fall back to the first sticker's author when the topic has none
        val desc = if (TextUtils.isEmpty(topicDesc) && stickerList.isNotEmpty()) {
            stickerList[0].author
        } else {
            topicDesc
        }
        return StickerTopicInfo(
            classifyId = id,
            classifyName = name,
            author = desc,
            icon = icon,
            banner = banner,
            materials = stickerList
        )
    }

    private fun parseSticker(jsonObject: JSONObject): StickerInfo {
        val id = jsonObject.optInt("materialId")
        val idString = id.toString()
        val preview = jsonObject.optString("preview")
        val origin = jsonObject.optString("origin")
        val topicId = jsonObject.optInt("materialTypeId")
        val topicName = jsonObject.optString("title")
        val description = jsonObject.optString("des")
        val stickerType = jsonObject.optInt("stickerType")
        val authorName = jsonObject.optString("author")
        val classifyIds = jsonObject.optString("classifyList")
        val categoryId = parseCategoryId(classifyIds)
        val classifyNames = jsonObject.optString("threeClassifyName")
        val categoryName = parseCategoryName(classifyNames)
        var price = jsonObject.optInt("price")
        // Unlike StickerParser, this has no cut-out override. 1 gives MUSCLE, 2 gives STATUS, and
        // any other value, including a missing one read as 0, gives NORMAL.
        val type = when (stickerType) {
            1 -> {
                MaterialType.MUSCLE
            }

            2 -> {
                MaterialType.STATUS
            }

            else -> {
                MaterialType.NORMAL
            }
        }
        var isLocal = false
        var filePath = ""

        // A non-blank localPath sets checked and filePath and keeps the server price. A record
        // with no path sets the price to 0 only when it is unlocked. When there is no record, the
        // sticker stays not downloaded at full price.
        val sticker = SolidStoreRepository.findMaterial(context, idString)
        if (sticker != null) {
            val localPath = sticker.localPath
            if (localPath != null && !localPath.isBlank()) {
                isLocal = true
                filePath = localPath
            } else {
                if (sticker.isUnlock) {
                    price = 0
                }
            }
        }

        return StickerInfo(
            id = idString,
            categoryId = categoryId,
            topicName = categoryName,
            index = topicId,
            author = authorName,
            title = topicName,
            des = description,
            downloadUrl = origin,
            thumbnailUrl = preview,
            checked = isLocal,
            filePath = filePath,
            stickerType = type,
            price = price
        )
    }

    /**
     * Takes the second comma part when there are three or more parts, else the first. For example,
     * "3,41,77" gives 41 and "9" gives 9, while an empty string splits to one empty part and gives
     * 0.
     */
    private fun parseCategoryId(classifyList: String): Int {
        val temp = classifyList.split(",")
        return if (temp.size >= 3) {
            temp[1].toInt()
        } else {
            temp[0].toIntOrNull() ?: 0
        }
    }

    /**
     * Picks the part at the same position as parseCategoryId, so ids and names line up:
     * "Animals,Cats,Kittens" gives "Cats".
     */
    private fun parseCategoryName(classifyNames: String): String {
        val temp = classifyNames.split(",")
        return if (temp.size >= 3) {
            temp[1]
        } else {
            temp[0]
        }
    }
}
