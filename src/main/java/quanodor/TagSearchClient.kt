/*
 * Fetches tag lists from a server: tags matching a search text (count 20), or a recommended
 * default set (count 50). Each public method builds its URL and JSON body on a background task.
 * fetchTags then checks the network, sends the body, decodes the response, parses it into TagBean
 * items and reports timing and result code to statistics. Completion and error callbacks are
 * posted to the UI thread, while onSuccess2 is passed straight through. lastSearchKey and
 * requestStartTime are shared by all requests from one instance, so a report uses whatever values
 * the most recent fetchTags set.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import bolts.Task
import com.l.camera.lite.business.tag.TagBean
import com.fennomex.camera.lite.store.StoreConfig
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import org.json.JSONObject

/**
 * 名称标签搜索服务
 */
class TagSearchClient(context: Context) {

    /**
     * Only the application context is kept, so the client does not hold on to an Activity.
     */
    private val context = context.applicationContext
    private var lastSearchKey: String? = null
    private var requestStartTime: Long = 0

    fun searchTags(
        searchContent: String,
        callback: BaseRepository.ResultCallback<TagSearch.TagSearchResult>
    ) {
        // Errors found before sending, such as no network or an empty body, are raised on this
        // background task. Server results arrive on the requester's callback thread. In both cases
        // completion and error are posted to the UI thread.
        Task.callInBackground {
            val url = getTagSearchUrl()
            val body = buildSearchRequestBody(searchContent)
            this.fetchTags(url, body, object : BaseRepository.ResultCallback<TagSearch.TagSearchResult> {
                override fun onSuccess2(response: TagSearch.TagSearchResult) {
                    callback.onSuccess2(response)
                }

                override fun onSuccessComplete(response: TagSearch.TagSearchResult) {
                    Task.call({ callback.onSuccessComplete(response) }, Task.UI_THREAD_EXECUTOR)
                }

                override fun onError2(errorCode: ResultCode) {
                    Task.call({ callback.onError2(errorCode) }, Task.UI_THREAD_EXECUTOR)
                }
            })
        }
    }

    /**
     * Same flow as searchTags, but it uses the recommend URL and a body without a text field.
     */
    fun loadDefaultTags(
        callback: BaseRepository.ResultCallback<TagSearch.TagSearchResult>
    ) {
        Task.callInBackground {
            val url = getTagRecommendUrl()
            val body = buildDefaultRequestBody()
            this.fetchTags(url, body, object : BaseRepository.ResultCallback<TagSearch.TagSearchResult> {
                override fun onSuccess2(response: TagSearch.TagSearchResult) {
                    callback.onSuccess2(response)
                }

                override fun onSuccessComplete(response: TagSearch.TagSearchResult) {
                    Task.call({ callback.onSuccessComplete(response) }, Task.UI_THREAD_EXECUTOR)
                }

                override fun onError2(errorCode: ResultCode) {
                    Task.call({ callback.onError2(errorCode) }, Task.UI_THREAD_EXECUTOR)
                }
            })
        }
    }

    private fun fetchTags(
        url: String, requestJson: String,
        callback: BaseRepository.ResultCallback<TagSearch.TagSearchResult>
    ) {
        // Timing and key are set before any check, so even the no-network error is reported with a
        // duration and a key.
        requestStartTime = System.currentTimeMillis()
        // The key is the URL followed by a comma and the JSON body.
        lastSearchKey = url + "," + requestJson
        if (!NetworkUtils.isNetworkAvailable(context)) {
            handleError(ResultCode.CODE_NO_NETWORK, null, callback)
            return
        }
        if (TextUtils.isEmpty(requestJson)) {
            handleError(ResultCode.CODE_REQUEST_ERROR, null, callback)
            return
        }
        NetworkRequester.getInstance().sendRequest(url, requestJson, object : HttpTaskManager.HttpCallback {
            override fun onResult(httpResult: HttpTaskManager.HttpResult?) {
                // A null httpResult calls no callback, so the caller receives neither success nor
                // error.
                httpResult?.run {
                    try {
                        // A 200 status still depends on the code field in the decoded JSON. Any
                        // other status is reported as CODE_RESPONSE_NOT_OK together with the raw
                        // result.
                        if (statusCode == 200) {
                            val json = ResponseDecoder.decode(body)
                            if (!TextUtils.isEmpty(json)) {
                                val jsonObject = JSONObject(json)
                                val code = jsonObject.getInt("code")
                                // getInt and getString throw when code or message is missing,
                                // which ends in the catch as CODE_UN_KNOW. The message value is
                                // not used afterwards.
                                val serviceMessage = jsonObject.getString("message")
                                if (code == ResultCode.CODE_SUCCESS.value) {
                                    val result = TagSearch.TagSearchResult()
                                    result.code = code
                                    // A missing data object leaves tags null rather than an empty
                                    // list.
                                    jsonObject.optJSONObject("data")?.let {
                                        result.tags = parseTags(it)
                                    }
                                    callback.onSuccessComplete(result)
                                    reportStats("200", null)
                                } else if (code == ResultCode.CODE_PAGE_SIZE_ERROR.value) {
                                    handleError(ResultCode.CODE_PAGE_SIZE_ERROR, null, callback)
                                } else if (code == ResultCode.CODE_REQUEST_ERROR.value) {
                                    handleError(ResultCode.CODE_REQUEST_ERROR, null, callback)
                                } else {
                                    handleError(
                                        ResultCode.CODE_RESPONSE_SERVICE_ERROR,
                                        null,
                                        callback
                                    )
                                }
                            } else {
                                handleError(ResultCode.CODE_RESPONSE_NOT_OK, null, callback)
                            }
                        } else {
                            handleError(ResultCode.CODE_RESPONSE_NOT_OK, httpResult, callback)
                        }
                    } catch (e: Exception) {
                        // The exception text replaces the result's errorMessage, so the stats
                        // report carries it.
                        errorMessage = e.toString()
                        handleError(ResultCode.CODE_UN_KNOW, httpResult, callback)
                    } finally {
                        // The URL is removed from the task manager whether parsing succeeded or
                        // threw.
                        HttpTaskManager.getInstance().remove(url)
                    }
                }
            }
        }, 1)
    }

    private fun parseTags(jsonObject: JSONObject): List<TagBean> {
        // getJSONArray throws when tags is absent, so that case ends as CODE_UN_KNOW. An empty
        // array returns an empty list.
        val jsonArray = jsonObject.getJSONArray("tags")
        val result: MutableList<TagBean> = ArrayList()
        if (jsonArray != null && jsonArray.length() > 0) {
            for (i in 0 until jsonArray.length()) {
                val initItem = jsonArray.getJSONObject(i)
                // A missing id or text takes the optInt and optString defaults instead of
                // throwing.
                val id = initItem.optInt("id")
                val text = initItem.optString("text")
                result.add(TagBean(id, text))
            }
        }
        return result
    }

    private fun handleError(
        serviceCode: ResultCode,
        httpResult: HttpTaskManager.HttpResult?,
        callback: BaseRepository.ResultCallback<TagSearch.TagSearchResult>
    ) {
        // Errors report their numeric code as a string, while the success path reports "200".
        reportStats(serviceCode.value.toString(), httpResult)
        callback.onError2(serviceCode)
    }

    private fun reportStats(serviceCode: String, httpResult: HttpTaskManager.HttpResult?) {
        // 网络监控上报
        // The duration is measured from the start of fetchTags, so it includes the network check
        // and the response parsing.
        StatisticsReporter.reportNetworkMonitor(
            lastSearchKey,
            serviceCode,
            httpResult?.statusCode,
            System.currentTimeMillis() - requestStartTime,
            httpResult?.errorMessage
        )
    }

    private fun buildSearchRequestBody(searchName: String): String {
        val json = JSONObject()
        // The search body asks for up to 20 tags. base_info is filled in place with the common
        // network header taken from the store listener.
        json.put("count", 20)
        json.put("text", searchName)
        val baseInfo = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(baseInfo)
        json.put("base_info", baseInfo)
        return json.toString()
    }

    private fun buildDefaultRequestBody(): String {
        val json = JSONObject()
        // The default body asks for up to 50 tags and has no text field.
        json.put("count", 50)
        val baseInfo = JSONObject()
        StoreConfig.getListener().getCommonNetHeader(baseInfo)
        json.put("base_info", baseInfo)
        return json.toString()
    }
}
