/*
 * Builds one MaterialInfo per object in "data.dataList" through its JSONObject constructor, and
 * returns an empty list when either key is absent.
 */
package quanodor

import android.content.Context
import org.json.JSONObject

class MaterialParser(
    private val context: Context
) : JsonParser {
    override fun parse(jsonObject: JSONObject, save: Boolean): List<MaterialInfo> {
        val data = jsonObject.optJSONObject("data")
        val categoryList = ArrayList<MaterialInfo>()
        if (data != null) {
            val array = data.optJSONArray("dataList")
            if (array != null) {
                val size = array.length()
                for (i in 0 until size) {
                    // Each element must be a JSON object, or the cast throws.
                    val item = array.get(i) as JSONObject
                    val material = MaterialInfo(item)

                    categoryList.add(material)
                }
            }
        }
        return categoryList
    }
}
