package quanodor

import org.json.JSONException
import org.json.JSONObject

/**
 * The category list of the legacy (Unsplash) background store: one category per entry of the
 * top-level "data" array (classifyId, classifyName), in server order.
 */
class CategoryPageParser : JsonParser {
    @Throws(JSONException::class)
    override fun parse(jsonObject: JSONObject, saveToDb: Boolean): List<SolidCategoryInfo> {
        val array = jsonObject.optJSONArray("data") ?: return emptyList()
        val categories = ArrayList<SolidCategoryInfo>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            categories.add(SolidCategoryInfo(item.optInt("classifyId"), item.optString("classifyName"), ArrayList()))
        }
        return categories
    }
}
