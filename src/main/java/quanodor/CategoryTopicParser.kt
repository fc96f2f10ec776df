/*
 * Returns the children of the first topic group whose classifyId is 900000, as grouped by
 * TopicListParser.
 */
package quanodor

import android.content.Context
import org.json.JSONObject

class CategoryTopicParser(
    private val context: Context,
    private val categoryType: Int
) : JsonParser {

    private val parser = TopicListParser(context)
    override fun parse(jsonObject: JSONObject, save: Boolean): List<SolidCategoryInfo> {
        val array = jsonObject.optJSONArray("data")
        val targetList = ArrayList<SolidCategoryInfo>()
        // TopicListParser is called only when "data" is a JSON array. If "data" is missing or an
        // object, the result is empty and nothing is passed on for saving.
        if (array != null) {
            val topicList = parser.parse(jsonObject, save)
            val size = topicList.size
            for (i in 0 until size) {
                val item = topicList[i]
                if (item.classifyId == 900000) {
                    targetList.addAll(item.list)
                    break
                }
            }
        }

        return targetList
    }
}
