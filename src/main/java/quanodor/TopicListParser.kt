/*
 * Parses a "data" array of categories into SolidCategoryInfo trees; each category's "list"
 * children are parsed by the same recursive method. When asked, it writes each top-level category
 * and its child list through StoreDataWriter.
 */
package quanodor

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

/**
 * 专题分类列表解析数据
 */
class TopicListParser(private val context: Context) : JsonParser {
    @Throws(JSONException::class)
    override fun parse(jsonObject: JSONObject, saveToDb: Boolean): List<SolidCategoryInfo> {
        // A missing "data" array returns this empty list and saves nothing.
        var data: List<SolidCategoryInfo> = ArrayList()
        val dataArray = jsonObject.optJSONArray("data")
        dataArray?.let { array ->
            data = mutableListOf()
            (0 until array.length()).forEach {
                // Each element must be a JSON object, otherwise the cast throws
                // ClassCastException.
                val item = array[it] as JSONObject
                (data as MutableList<SolidCategoryInfo>).add(parseCategory(item))
            }
            if (saveToDb) {
                saveCategories(data as MutableList<SolidCategoryInfo>)
            }
        }
        return data
    }

    private fun saveCategories(originData: MutableList<SolidCategoryInfo>) {
        originData.forEach {
            val id = it.classifyId
            val name = it.classifyName
            // Only top-level categories are saved by id and name; their children reach storage
            // only as the list handed to syncList.
            StoreDataWriter.saveClassify(context, id, name, 0)
            StoreDataWriter.syncList(context, id, it.list)
        }
    }

    @Throws(JSONException::class)
    private fun parseCategory(jsonObject: JSONObject): SolidCategoryInfo {
        val classifyId = jsonObject.optInt("classifyId")
        val className = jsonObject.optString("classifyName")
        val childArray = jsonObject.optJSONArray("list")
        val childInfos = ArrayList<SolidCategoryInfo>()
        childArray?.let { array->
            (0 until array.length()).forEach {
                val childItem = array[it] as JSONObject
                // 跳过分类 900000 下的子分类 9007
                if(classifyId != 900000 || childItem.optInt("classifyId") != 9007) {
                    childInfos.add(parseCategory(childItem))
                }
            }
        }
        return SolidCategoryInfo(classifyId, className, childInfos)
    }
}
