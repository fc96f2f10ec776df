/*
 * Passes save through to TopicListParser and returns only the children of the first topic group
 * whose classifyId is 1100000; the result is empty when no group has that id.
 */
package quanodor

import android.content.Context
import org.json.JSONObject

class BannerTopicParser(
    private val context: Context
) : JsonParser {

    private val parser = TopicListParser(context)

    override fun parse(jsonObject: JSONObject, save: Boolean): List<SolidCategoryInfo> {

        val targetList = ArrayList<SolidCategoryInfo>()
        val topicList = parser.parse(jsonObject, save)
        val size = topicList.size
        for (i in 0 until size) {
            val item = topicList[i]
            if (item.classifyId == 1100000) {
                targetList.addAll(item.list)
                break
            }
        }
        return targetList
    }

}
