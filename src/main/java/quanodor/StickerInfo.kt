/*
 * Models a sticker or filter item and its unlock state. It can be built from plain values, from an
 * id with a filter flag or file path, or from a server JSON object. The lock state is decided
 * once, at creation, from the price and isResourceLocked; payType records how a paid item is
 * unlocked.
 */
package quanodor

import com.belsaren.quanodor.free.resource.database.isResourceLocked
import java.io.Serializable

import org.json.JSONObject

open class StickerInfo(
    id: String,
    val categoryId: Int,
    var topicName: String,
    val index: Int,
    var author: String,
    var title: String,
    val des: String,
    val downloadUrl: String,
    val thumbnailUrl: String,
    var checked: Boolean,
    var filePath: String,
    val stickerType: MaterialType,
    var price: Int
) : Serializable {

    var id = id

    var extra: String? = null

    /**
     * Items priced 0 or less start unlocked. Priced items take the value of
     * isResourceLocked(id) of ResourceLockHelper.kt.
     */
    var isUnlocked = if (price > 0) {
        isResourceLocked(id)
    } else {
        true
    }

    var isFilter = false

    var payType: UnlockType = UnlockType.NONE
    constructor(id: String, isFilter: Boolean): this(id, 0, "", 0, "", "", "", "", "",false, "", MaterialType.NORMAL, 0) {
        this.isFilter = isFilter
    }
    constructor(id: String, filePath: String, type: MaterialType): this(id, 0, "", 0, "", "", "", "", "",false, filePath, type, 0)

    /**
     * A paid item with no positive price gets price 1, so isUnlocked is read from
     * isResourceLocked. For example, isPayed 1 with price 0 gives 1, while isPayed 0 with price 0
     * stays 0 and starts unlocked.
     */
    constructor(json: JSONObject, categoryId: Int, categoryName: String): this(json.optString("id"), categoryId, categoryName, 0, "", json.optString("name"), "", json.optString("templateUrl"), json.optString("staticUrl"),
        false, "", MaterialType.NORMAL, if(json.optInt("isPayed") == 1 && json.optInt("price") <= 0) 1 else json.optInt("price")) {
        // Kotlin runs all property initializers, including width and the ones declared below,
        // before a secondary constructor body, so the values set here are not overwritten.
        fileSize = json.optString("fileSize")
        width = json.optInt("width")
        // Missing or non-positive sizes fall back to 120 by 160.
        if (width <= 0) width = 120
        fileMd5 = json.optString("fileMd5")
        height = json.optInt("height")
        if (height <= 0) height = 160
        iconStatus = json.optInt("iconStatus")
        if (json.optInt("isPayed") == 1) {
            val v = json.optInt("payType")
            // Both 1 and 2 map to SUBSCRIBE, and INS is never produced here.
            payType = when(v) {
                0 -> UnlockType.NONE
                1 -> UnlockType.SUBSCRIBE
                2 -> UnlockType.SUBSCRIBE
                3 -> UnlockType.SHARE
                4 -> UnlockType.INTEREST_AD
                else ->UnlockType.NONE
            }
        }
        // The null default keeps these null, not empty, when the key is missing.
        strategy = json.optString("strategy", null)
        recId = json.optString("recId", null)
    }

    var width: Int = 0
    var height: Int = 0
    var fileSize: String? = null
    var fileMd5: String? = null
    var iconStatus: Int = 0

    var strategy: String? = null
    var recId: String? = null

    /**
     * Two stickers with the same id are equal whatever their other fields.
     */
    override fun equals(other: Any?): Boolean {
        if (other is StickerInfo) {
            if (this === other) {
                return true
            }
            if (this.id == other.id) {
                return true
            }
        }
        return super.equals(other)
    }
}
