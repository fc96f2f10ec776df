/*
 * Builds the JSON request bodies for the store endpoints and returns each as a string. Each
 * builder puts its own fields into a fresh JSONObject, then adds a base_info object that
 * StoreConfig's listener fills through getCommonNetHeader, so every body carries the same common
 * header block. org.json's put with a null value removes the key. A nullable parameter left null
 * is therefore absent from the output, unless its builder substitutes a default first.
 */
package quanodor

import com.fennomex.camera.lite.store.StoreConfig
import org.json.JSONObject

object StoreRequestBuilder {

    fun buildClassifyRequest(
        rootId: Int?,
        oneClassifyId: Int?,
        twoClassifyId: Int?
    ): String {
        // Only non-null ids are written, so all three null gives a body with just time, base_info
        // and protoVersion. The time value makes each body differ between calls.
        val requestJson = JSONObject()
        if (rootId != null) {
            requestJson.put("rootId", rootId)
        }
        if (oneClassifyId != null) {
            requestJson.put("oneClassifyId", oneClassifyId)
        }
        if (twoClassifyId != null) {
            requestJson.put("twoClassifyId", twoClassifyId)
        }
        requestJson.put("time", System.currentTimeMillis())
        val base_info = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(base_info)
        requestJson.put("base_info", base_info)
        requestJson.put("protoVersion", 3)
        return requestJson.toString()
    }


    fun buildBannerRequest(bannerType: Int?): String {
        val requestJson = JSONObject()
        // A null bannerType becomes 1, so the key is always present.
        requestJson.put("bannerType", bannerType ?: 1)
        val base_info = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(base_info)
        requestJson.put("base_info", base_info)
        return requestJson.toString()
    }


    fun buildClassifyPageRequest(
        oneClassifyId: Int?,
        twoClassifyId: Int?,
        currentPage: Int?,
        pageSize: Int?,
        topSize: Int?
    ): String {

        val requestJson = JSONObject()
        // Null classify ids become -1 here, unlike buildThreeLevelPageRequest, where they are left
        // out. The three paging values are written only when non-null.
        requestJson.put("oneClassifyId", oneClassifyId ?: -1)
        requestJson.put("twoClassifyId", twoClassifyId ?: -1)
        requestJson.put("currentPage", currentPage)
        requestJson.put("pageSize", pageSize)
        requestJson.put("topSize", topSize)
        // The version range is considered only when oneClassifyId is non-null.
        oneClassifyId?.let {
            requestJson.putVersionRange(it)
        }

        val base_info = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(base_info)
        requestJson.put("base_info", base_info)
        return requestJson.toString()
    }


    fun buildThreeLevelPageRequest(
        oneClassifyId: Int?,
        twoClassifyId: Int?,
        threeClassifyId: Int?,
        currentPage: Int?,
        pageSize: Int?
    ): String {
        val requestJson = JSONObject()
        // Any null argument here drops its key from the body.
        requestJson.put("oneClassifyId", oneClassifyId)
        requestJson.put("twoClassifyId", twoClassifyId)
        requestJson.put("threeClassifyId", threeClassifyId)
        requestJson.put("currentPage", currentPage)
        requestJson.put("pageSize", pageSize)
        oneClassifyId?.let {
            requestJson.putVersionRange(it)
        }

        val base_info = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(base_info)
        requestJson.put("base_info", base_info)
        return requestJson.toString()
    }

    private fun JSONObject.putVersionRange(oneClassifyId: Int) {
        // Matches five exact ids. 900000 adds versionStart 0 and versionEnd 1, while 850000 leaves
        // the object unchanged.
        when (oneClassifyId) {
            800000,
            900000,
            1000000,
            1100000,
            1200000 -> {
                // Only these one classify with versionRange;
                put("versionStart", 0)
                put("versionEnd", 1)
            }
            else -> {}
        }
    }

    /**
     * Every argument is non-null, so all three keys are always present; keyWords is sent under
     * query.
     */
    fun buildKeywordRequest(currentPage: Int, pageSize: Int, keyWords: String): String {

        val result = JSONObject()
        result.put("currentPage", currentPage)
        result.put("pageSize", pageSize)
        result.put("query", keyWords)
        val base_info = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(base_info)
        result.put("base_info", base_info)
        return result.toString()
    }

    /**
     * Body holding only base_info, for requests that need nothing beyond the common header.
     */
    fun buildBaseInfoRequest(): String {
        val requestJson = JSONObject()
        val base_info = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(base_info)
        requestJson.put("base_info", base_info)
        return requestJson.toString()
    }

    /**
     * The id parameter is sent under collectionId.
     */
    fun buildCollectionRequest(id: Int, currentPage: Int, pageSize: Int): String {
        val requestJson = JSONObject()
        requestJson.put("currentPage", currentPage)
        requestJson.put("pageSize", pageSize)
        requestJson.put("collectionId", id)
        val base_info = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(base_info)
        requestJson.put("base_info", base_info)
        return requestJson.toString()
    }

    /**
     * photoId is sent as the given string.
     */
    fun buildPhotoRequest(photoId: String): String {
        val requestJson = JSONObject()
        requestJson.put("photoId", photoId)
        val base_info = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(base_info)
        requestJson.put("base_info", base_info)
        return requestJson.toString()
    }

}
