/*
 * Holds the saved state of one toolbar item: which element it is, which icon of its icon cycle is
 * showing, its on-screen rectangle, and its lock and top-sheet flags. toJson writes id, iconState,
 * location (as a nested left/top/right/bottom object), lock and inTopSheet. fromJson reads the
 * same keys back into this instance and returns it. iconStates and sortOrder are not written or
 * read.
 */
package defPackage

import android.graphics.Rect
import com.fennomex.camera.lite.camera.element.CameraElementId
import org.json.JSONException
import org.json.JSONObject

class ToolbarItemState(val isTempData: Boolean = false) {
  var id = CameraElementId.CLOSE
  var iconStates: IntArray =
    IntArray(0) // Icon ids, one for each state of the item
  var iconState = 0 // The current state of the icons

  var location = Rect()

  var locked = false
  var inTopSheet = false
  var sortOrder = 0

  /**
   * Gives 0 when no icons are set; otherwise iconState must be below iconStates.size, or the array
   * access throws.
   */
  val currentIconId: Int
    get() = if (iconStates.isEmpty()) 0 else iconStates[iconState]

  /**
   * Wraps to the first state: with 3 icons and iconState 2, nextIndex 3 is not below 3, so the
   * result is 0; with no icons it is always 0.
   */
  val nextIconIndex: Int
    get() {
      val nextIndex = iconState + 1
      return if (nextIndex >= iconStates.size) 0 else nextIndex
    }

  /**
   * Ids not listed here give null.
   */
  val actionName: String?
    get() {
      return when (this.id) {
        CameraElementId.CLOSE -> "close"
        CameraElementId.MORE -> "more"
        CameraElementId.TURN -> "flip"
        CameraElementId.FILTER -> "filter"
        CameraElementId.FLASH -> "flash"
        CameraElementId.TIME -> "timer"
        CameraElementId.SIZE -> "ratio"
        CameraElementId.LINE -> "grid"
        CameraElementId.GALLERY -> "album"
        else -> null
      }
    }
  fun toJson(): JSONObject {
    val json =
      JSONObject()
        .put("id", id)
        .put("iconState", iconState)
        .put("location", rectToJson(location))
        .put("lock", locked)
        .put("inTopSheet", inTopSheet)
    return json
  }

  /**
   * Only the JSONObject constructor can throw here, so malformed text leaves every field
   * untouched; missing keys become 0 or false, and a missing location becomes an empty Rect.
   */
  fun fromJson(json: String): ToolbarItemState {
    try {
      val jsonObject = JSONObject(json)
      id = jsonObject.optInt("id")
      iconState = jsonObject.optInt("iconState")
      location = jsonToRect(jsonObject.optJSONObject("location"))
      locked = jsonObject.optBoolean("lock")
      inTopSheet = jsonObject.optBoolean("inTopSheet")
    } catch (e: JSONException) {
      // Ignore
    }
    return this
  }

  private fun jsonToRect(json: JSONObject?): Rect {
    return if (json != null) {
      Rect(
        json.optInt("left"),
        json.optInt("top"),
        json.optInt("right"),
        json.optInt("bottom")
      )
    } else Rect()
  }

  private fun rectToJson(rect: Rect): JSONObject {
    val json =
      JSONObject()
        .put("left", rect.left)
        .put("top", rect.top)
        .put("right", rect.right)
        .put("bottom", rect.bottom)
    return json
  }

}
