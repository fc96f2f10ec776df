/*
 * Runs a keyword search: checks the network, builds a paged request body, sends it to the search
 * URL, and parses a 200 response into one SearchResponse. Every failure along the way is reported
 * through onError2 with a ResultCode, while success goes to onSuccessComplete.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * 搜索数据请求类
 */

class SearchRepository(private val mContext: Context) : BaseRepository<SearchRepository.SearchRequest, SearchRepository.SearchResponse>() {

    override fun doRequest(params: SearchRequest?) {
        search(params)
    }

    class SearchResponse(
            val pageSize: Int,
            val totalCount: Int,
            val currentPageNo: Int,
            val searchResultList: List<*>
    ) : ResponseData

    class SearchContent(
            val keyWords: String?,
            val searchContentList: List<*>
    )

    class SearchRequest(val currentPage: Int, val pageSize: Int, val keyWords: String) : RequestParams

    fun search(request: SearchRequest?) {
        // The network check comes first, so with no connection even a null request reports
        // CODE_NO_NETWORK.
        if (!ObjectUtils.isNetworkAvailable(mContext)) {
            getCallback().onError2(ResultCode.CODE_NO_NETWORK)
            return
        }
        var requestContent: String? = null
        // Past the network check, a null request returns without any callback.
        request?.let {
            try {
                requestContent = StoreRequestBuilder.buildKeywordRequest(it.currentPage, it.pageSize, it.keyWords)
            } catch (ignored: java.lang.Exception) {
            }
            // Any exception from the builder leaves requestContent null, which lands here as
            // CODE_REQUEST_ERROR.
            if (requestContent.isNullOrEmpty()) {
                getCallback().onError2(ResultCode.CODE_REQUEST_ERROR)
                return
            }
            val url = UnsplashUrls.getSearchUrl()
            requestContent?.let { content ->
                NetworkRequester.getInstance().sendRequest(url, content, object : HttpTaskManager.HttpCallback {
                    override fun onResult(response: HttpTaskManager.HttpResult?) {
                        if (response == null) {
                            getCallback().onError2(ResultCode.CODE_RESPONSE_NOT_OK)
                            return
                        }
                        // Only status 200 is parsed; any other status, like a null response,
                        // reports CODE_RESPONSE_NOT_OK.
                        if (response.statusCode == 200) {
                            parseResponse(response, it.keyWords)
                        } else {
                            getCallback().onError2(ResultCode.CODE_RESPONSE_NOT_OK)
                        }
                    }
                }, 1)
            }
        }
    }

    private fun parseResponse(response: HttpTaskManager.HttpResult, keyWords: String) {
        try {
            val dataStr = response.rawBytes?.let { String(it, Charset.forName("UTF-8")) }
            // Null rawBytes gives a null string, which isEmpty treats as empty, so it reports
            // CODE_UN_KNOW.
            if (TextUtils.isEmpty(dataStr)) {
                getCallback().onError2(ResultCode.CODE_UN_KNOW)
                return
            }
            val jsonObject = JSONObject(dataStr!!)
            val code = jsonObject.getInt("code")
            // getString throws JSONException when "message" is absent, so a reply without it ends
            // as CODE_UN_KNOW even when code is 1.
            jsonObject.getString("message")
            if (code == 1) {
                val data = jsonObject.optJSONObject("data")
                if (null != data) {
                    val pageSize = data.optInt("pageSize")
                    val totalCount = data.optInt("totalCount")
                    val currentPageNo = data.optInt("currentPageNo")
                    // The parser gets the whole reply, not just data; with no parser set, list is
                    // null and the result is CODE_DATA_NULL.
                    val list = parser?.parse(jsonObject, true)
                    if (!list.isNullOrEmpty()) {
                        // The result list holds a single SearchContent pairing the keywords with
                        // the parsed items, next to the page fields read from data.
                        getCallback().onSuccessComplete(SearchResponse(pageSize, totalCount, currentPageNo, ListUtils.toList(SearchContent(keyWords, list))))
                    } else {
                        getCallback().onError2(ResultCode.CODE_DATA_NULL)
                    }
                }
            } else {
                getCallback().onError2(ResultCode.CODE_UN_KNOW)
            }
        } catch (e: UnsupportedEncodingException) {
            getCallback().onError2(ResultCode.CODE_UN_KNOW)
        } catch (e: JSONException) {
            getCallback().onError2(ResultCode.CODE_UN_KNOW)
        }
    }
}
