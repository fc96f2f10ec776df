/*
 * Builds a CategoryGroup from each object in "data.dataList" and, when save is set, syncs the list
 * under twoClassifyId.
 */
package quanodor

import android.content.Context
import org.json.JSONObject

class CategoryGroupParser(
    private val context: Context,
    private val twoClassifyId: Int
) : JsonParser {

    override fun parse(jsonObject: JSONObject, save: Boolean): List<CategoryGroup> {
        val data = jsonObject.optJSONObject("data")
        val categoryList = ArrayList<CategoryGroup>()
        if (data != null) {
            val array = data.optJSONArray("dataList")
            if (array != null) {
                val size = array.length()
                for (i in 0 until size) {
                    val item = array.get(i) as JSONObject
                    val category = CategoryGroup(item)
                    categoryList.add(category)
                }
                // The sync runs only when dataList exists and after the whole list is built. An
                // empty array that is present is still synced, while a missing one is not.
                if (save) {
                    StoreDataWriter.syncTopicEntries(context, twoClassifyId, categoryList)
                }
            }
        }
        return categoryList
    }
}
