/*
 * Maps each object in the top-level "data" array to a SolidCategoryInfo built from its
 * collectionId and name, with an empty child list; no repository lookup or saving happens.
 */
package quanodor

import org.json.JSONObject

class CollectionParser : JsonParser {
    override fun parse(jsonObject: JSONObject, save: Boolean): List<SolidCategoryInfo> {
        val array = jsonObject.optJSONArray("data")
        val targetList = ArrayList<SolidCategoryInfo>()
        if (array != null) {
            val size = array.length()
            for (i in 0 until size) {
                val item = array.get(i) as JSONObject
                val category = parseCollection(item)
                targetList.add(category)
            }

        }
        return targetList
    }

    private fun parseCollection(jsonObject: JSONObject): SolidCategoryInfo {
        val name = jsonObject.optString("name")
        // optInt yields 0 for a missing or non-numeric collectionId, so all such entries share id
        // 0.
        val id = jsonObject.optInt("collectionId")
        val childList = ArrayList<SolidCategoryInfo>()
        return SolidCategoryInfo(id, name, childList)
    }
}
