/*
 * Builds the request body {"bannerType": type, "base_info": {...}}; StoreConfig's listener fills
 * base_info with the common network headers.
 */
package com.camera.lite.business.promotion

import com.fennomex.camera.lite.store.StoreConfig
import org.json.JSONException
import org.json.JSONObject

object PromotionRequestBuilder {

    const val NEED_BANNER_TYPE = "bannerType"

    @Throws(JSONException::class)
    fun buildRequestJson(bannerType: Int): String {
        val requestJson = JSONObject()

        requestJson.put(NEED_BANNER_TYPE, bannerType)

        val headerJson = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(headerJson)
        requestJson.put("base_info", headerJson)

        return requestJson.toString()
    }
}
