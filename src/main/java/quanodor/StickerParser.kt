/*
 * Turns each object in "data.dataList" into a StickerInfo. parseSticker reads the fields, maps
 * stickerType to a MaterialType and checks the repository for a local copy. parseCategoryId and
 * parseCategoryName each pick one part out of the comma-separated classify fields. The
 * isCutOutForeground flag set at construction overrides the type of every sticker.
 */
package quanodor

import android.content.Context
import com.belsaren.quanodor.free.store.database.SolidStoreRepository
import org.json.JSONObject

class StickerParser(
    private val context: Context,
    private val isCutOutForeground: Boolean
) : JsonParser {
    override fun parse(jsonObject: JSONObject, save: Boolean): List<StickerInfo> {
        val data = jsonObject.optJSONObject("data")
        val categoryList = ArrayList<StickerInfo>()
        if (data != null) {
            val array = data.optJSONArray("dataList")
            if (array != null) {
                val size = array.length()
                for (i in 0 until size) {
                    val item = array.get(i) as JSONObject
                    val sticker = parseSticker(item)
                    categoryList.add(sticker)
                }
            }
        }
        return categoryList
    }

    private fun parseSticker(jsonObject: JSONObject): StickerInfo {
        val id = jsonObject.optInt("materialId")
        val idString = id.toString()
        val preview = jsonObject.optString("preview")
        val origin = jsonObject.optString("origin")
        val topicId = jsonObject.optInt("materialTypeId")
        val topicName = jsonObject.optString("title")
        val description = jsonObject.optString("des")
        val authorName = jsonObject.optString("author")
        val stickerType = jsonObject.optInt("stickerType")
        val classifyIds = jsonObject.optString("classifyList")
        val categoryId = parseCategoryId(classifyIds)
        val classifyNames = jsonObject.optString("threeClassifyName")
        val categoryName = parseCategoryName(classifyNames)
        var price = jsonObject.optInt("price")
        // stickerType 1 maps to MUSCLE and 2 to STATUS. Any other value, including a missing one
        // read as 0, stays NORMAL.
        var type = MaterialType.NORMAL
        when (stickerType) {
            1 -> {
                type = MaterialType.MUSCLE
            }
            2 -> {
                type = MaterialType.STATUS
            }
        }
        if (isCutOutForeground) {
            type = MaterialType.CUTOUT_FOREGROUND
        }

        var isLocal = false
        var filePath = ""

        // A stored record with a non-blank localPath marks the sticker as downloaded and keeps the
        // server price. A record without a path zeroes the price only if it is unlocked.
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
     * With three or more comma parts the second part is used, otherwise the first: "5,12,30" gives
     * 12, "7" gives 7, and an empty or non-numeric part gives 0.
     */
    private fun parseCategoryId(classifyList: String): Int {
        val temp = classifyList.split(",")
        return if (temp.size >= 3) {
            temp[1].toIntOrNull() ?: 0
        } else {
            temp[0].toIntOrNull() ?: 0
        }
    }

    /**
     * Uses the same part choice as parseCategoryId, so "A,B,C" gives "B", "A,B" gives "A", and an
     * empty string gives an empty name.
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
