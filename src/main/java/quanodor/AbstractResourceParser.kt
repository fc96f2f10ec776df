/*
 * Turns the entries of "data.dataList" into one result type per subclass. parse walks the array,
 * and parseItem reads each entry's fields into a ResourceBean and asks the repository whether the
 * material with that id already has a local file. The subclass's build then maps the bean to its
 * own type. Missing keys fall back to the optString and optInt defaults, so no entry is skipped.
 */
package quanodor

import android.content.Context
import com.belsaren.quanodor.free.store.database.SolidStoreRepository
import org.json.JSONObject

abstract class AbstractResourceParser<T>(private val context: Context) : JsonParser {
    /**
     * Returns an empty list when "data" or "dataList" is absent. Each array element must be a JSON
     * object, or the cast throws.
     */
    override fun parse(jsonObject: JSONObject, save: Boolean): List<*> {
        val data = jsonObject.optJSONObject("data")
        val categoryList = ArrayList<T>()
        if (data != null) {
            val array = data.optJSONArray("dataList")
            if (array != null) {
                val size = array.length()
                for (i in 0 until size) {
                    val item = array.get(i) as JSONObject
                    val category = parseItem(item)
                    categoryList.add(category)
                }
            }
        }
        return categoryList
    }

    private fun parseItem(jsonObject: JSONObject): T {
        val id = jsonObject.optString("id")
        val title = jsonObject.optString("title")
        val des = jsonObject.optString("des")
        val preview = jsonObject.optString("preview")
        val type = jsonObject.optString("type")
        val lock = jsonObject.optInt("lock")
        val res = jsonObject.optString("res")
        val author = jsonObject.optString("author")
        var isLocal = false
        var filePath = ""
        // The repository lookup uses the id string. A stored record whose localPath is null or
        // blank counts as not downloaded, so isLocal stays false and filePath stays empty.
        val material = SolidStoreRepository.findMaterial(context, id)
        if (material != null) {
            val localPath = material.localPath
            if (localPath != null && !localPath.isBlank()) {
                isLocal = true
                filePath = localPath
            }
        }
        val resourceBean = ResourceBean(
            id = id, title = title, desc = des, previewUrl = preview, type = type, lock = lock,
            res = res, author = author, filePath = filePath, isLocal = isLocal
        )
        return build(resourceBean)
    }

    abstract fun build(bean: ResourceBean): T


    inner class ResourceBean(
        val id: String,
        val title: String,
        val desc: String,
        val previewUrl: String,
        private val type: String,
        private val lock: Int,
        val res: String,
        val author: String,
        val filePath: String,
        val isLocal: Boolean
    )

    companion object {
        const val UNSPLASH_TOPIC_ID = 2000000
        const val UNSPLASH_CATEGORY_ID = 2000000

    }
}
