/*
 * Parses one banner entry from a JSONObject into a Serializable holder, reading every field once
 * in the constructor; only the id, title, image URL and link are public.
 */
package quanodor

import java.io.Serializable

import org.json.JSONObject

class BannerInfo(jsonObject: JSONObject) : Serializable {
    companion object {
        private var TAG: String = "BannerInfo"
        private const val VALUE_ONE = 1
        private const val VALUE_TWO = 2
    }

    val bannerActivityId: Int?
    val title: String
    val bannerUrl: String?
    private val icon: String?
    private val language: String?
    private val description: String?
    private val operationType: Int?
    val link: String?
    private val buttonText: String?
    private val publishStart: Long?
    private val publishEnd: Long?

    init {
        // optInt and optString fall back to 0 or an empty string when a key is missing, so these
        // nullable fields still get non-null values.
        bannerActivityId = jsonObject.optInt("bannerActivityId")
        title = jsonObject.optString("title")
        bannerUrl = jsonObject.optString("bannerUrl")
        icon = jsonObject.optString("icon")
        language = jsonObject.optString("language")
        // Read from the "des" key, not "description".
        description = jsonObject.optString("des")
        operationType = jsonObject.optInt("operationType")
        link = jsonObject.optString("link")
        buttonText = jsonObject.optString("buttonText")
        publishStart = jsonObject.optLong("publishStart")
        publishEnd = jsonObject.optLong("publishEnd")
    }
}
