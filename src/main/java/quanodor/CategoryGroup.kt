/*
 * Builds a category from JSON and turns its "list" array into MaterialInfo items. Each item is
 * looked up in SolidStoreRepository with the app's global context, and any item already stored
 * locally is marked as local.
 */
package quanodor

import com.belsaren.quanodor.free.store.database.SolidStoreRepository
import com.belsaren.quanodor.free.CameraApp
import java.io.Serializable

import org.json.JSONObject

class CategoryGroup(jsonObject: JSONObject?=null) : Serializable {
    /**
     * With a null JSONObject every field stays null and subItems stays null.
     */
    val oneClassifyId: Int? = jsonObject?.optInt("oneClassifyId")
    val classifyId: Int? =jsonObject?.optInt("classifyId")
    val classifyName: String? =jsonObject?.optString("classifyName")
    val icon: String? =jsonObject?.optString("icon")
    val banner: String? =jsonObject?.optString("banner")
    val author: String? =jsonObject?.optString("author")
    var subItems: ArrayList<MaterialInfo>? = null

    init {
        val array = jsonObject?.optJSONArray("list")
        if (array!=null) {
            subItems = ArrayList()
            for(i in 0 until array.length()){
                // Every array element must be a JSONObject, or this cast throws
                // ClassCastException.
                val item = array.get(i) as JSONObject
                val sticker = MaterialInfo(item)
                // One repository lookup per item; a stored match without a localPath leaves the
                // item marked not local.
                val downloadSticker = SolidStoreRepository.findMaterial(CameraApp.getGlobalContext(), sticker.id)
                if (downloadSticker != null && downloadSticker.localPath != null) {
                    sticker.isLocal = true
                    sticker.localPath = downloadSticker.localPath
                }
                subItems?.add(sticker)
            }
        }
    }
}
