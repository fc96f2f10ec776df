package quanodor

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

/**
 * One page of pictures of the legacy (Unsplash) background store: the stickers of "data.dataList",
 * read as the store's other sticker pages are (StickerParser).
 */
class AssetPageParser(context: Context) : JsonParser {
    private val stickerParser = StickerParser(context, false)

    @Throws(JSONException::class)
    override fun parse(jsonObject: JSONObject, saveToDb: Boolean): List<StickerInfo> {
        return stickerParser.parse(jsonObject, saveToDb)
    }
}
