/*
 * Fetches the list for a topic's more page by posting JSON to a server, with an hour-long cache
 * keyed by requestKey in front of the network. fetchList reads the cache first when both
 * cacheEnabled and useCache are true, then checks connectivity and the request body before
 * sending. The reply is decoded, copied into a TopicMoreResponse, saved for later cache reads and
 * delivered through the ResultCallback. Failures go through reportResult, which reports statistics
 * via reportStatus and then calls onError2. Callers set the public fields before each fetchList.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import org.json.JSONObject
import quanodor.HttpTaskManager.HttpCallback
import quanodor.HttpTaskManager.HttpResult
import quanodor.TopicMoreRepository.TopicMoreResponse
import java.net.HttpURLConnection

/**
 * Store App 专题更多页面，更多列表数据请求
 */
class TopicMoreRepository2(val context: Context) {
    private val tag = "TopicMoreRepository"

    private var logEnabled = false

    /**
     * Called with true on network replies and false on cache reads. When it is null, the list
     * stays unset.
     */
    var parser: JsonParser? = null

    /**
     * Key for both the stored timestamp and the cached JSON; loadFromCache uses it with !!, so it
     * must be set whenever a timestamp exists.
     */
    var requestKey: String? = null

    /**
     * When true, a successful reply is not cached, so the cache only holds non-load-more pages.
     */
    var loadMore = false

    var pageId: String? = null

    /**
     * Shared across calls: an overlapping fetchList resets the elapsed time that both requests
     * report.
     */
    private var requestStartTime: Long = 0 //每次请求的起始时间

    var useCache = false

    /**
     * Master switch for both reading and saving the cache. When false, useCache has no effect and
     * replies are never stored.
     */
    var cacheEnabled = true


    /**
     * Delivers through solidCaseCallback only: onSuccess2 for cache data, onSuccessComplete for a
     * server success and onError2 for every failure. A stale cache entry is delivered and the
     * network request still follows, so two callbacks can arrive.
     */
    fun fetchList(requestUrl: String, requestJson: String?, solidCaseCallback: BaseRepository.ResultCallback<TopicMoreResponse>) {
        if (logEnabled)
            Log.d(tag, "===请求地址==" + requestUrl)

        if (logEnabled) {
            Log.d(tag, "requestJson=$requestJson")
            Log.d(tag, "===requestKey==$requestKey")
        }

        requestStartTime = System.currentTimeMillis()

        //读取缓存：缓存数据有效时不发起网络请求
        if (cacheEnabled && useCache && loadFromCache(solidCaseCallback)) {
            if (logEnabled)
                Log.d(tag, "===========缓存有效，不发起网络请求=======")
            return
        }

        if (loadMore) {
            //上拉加载更多
            if (logEnabled)
                Log.d(tag, "==========上拉加载更多=======")
        } else if (!useCache) {
            if (logEnabled)
                Log.d(tag, "==========用户手动刷新=======")
        }

        //先判断网络状况
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (logEnabled)
                Log.d(tag, "网络不可用")
            reportResult(ResultCode.CODE_NO_NETWORK, null, solidCaseCallback)
            return
        }

        if (TextUtils.isEmpty(requestJson)) {
            if (logEnabled)
                Log.d(tag, "StorePage 请求参数错误")
            reportResult(ResultCode.CODE_REQUEST_ERROR, null, solidCaseCallback)
            return
        }

        //2、请求服务器网络
        NetworkRequester.getInstance().sendRequest(requestUrl, requestJson!!, object : HttpCallback {
            override fun onResult(result: HttpResult?) {
                // Returning here skips the try, so neither the callback nor removeTask runs for a
                // null result.
                if (result == null)
                    return

                if (logEnabled) {
                    Log.d(tag, "onResult: httpStatusCode:" + result.httpStatusCode)
                }
                try {
                    when (result.httpStatusCode) {
                        HttpURLConnection.HTTP_OK -> {
                            if (logEnabled) {
                                Log.d(tag, "服务器响应列表数据请求，dataResponse.httpStatusCode == 200")
                            }
                            val strJson = ResponseDecoder.decode(result.responseBody)
                            // Reported without the HttpResult, so the statistics get no status
                            // code or error text for an empty body.
                            if (TextUtils.isEmpty(strJson)) {
                                if (logEnabled) {
                                    Log.d(tag, "onResult: 请求网络数据出错了")
                                }
                                reportResult(ResultCode.CODE_RESPONSE_NOT_OK, null, solidCaseCallback)
                                return
                            }
                            val json = JSONObject(strJson)

                            // A missing code or message throws and ends in the catch as
                            // CODE_UN_KNOW.
                            val code = json.getInt("code")
                            val message = json.getString("message")
                            if (logEnabled) {
                                Log.d(tag, "onResult: code:$code message:$message")
                                Log.d(tag, "onResult: strJson:$strJson")
                            }

                            if (code == ResultCode.CODE_SUCCESS.value) {
                                val response = TopicMoreResponse()
                                // code goes into firstId, pageSize into secondId and totalCount
                                // into thirdId. optString gives an empty string and optInt gives 0
                                // for absent keys.
                                response.firstId = code
                                val dataJson = json.optJSONObject("data")
                                if (dataJson != null) {
                                    response.secondId = dataJson.optInt("pageSize")
                                    response.thirdId = dataJson.optInt("totalCount")
                                    response.firstName = dataJson.optString("classifyName")
                                    response.secondName = dataJson.optString("banner")
                                    response.thirdName = dataJson.optString("author")
                                    response.fourthName = dataJson.optString("parentName")
                                    // Saving requires a data object, cacheEnabled and a
                                    // non-load-more request.
                                    if (cacheEnabled && !loadMore) {
                                        if (logEnabled) {
                                            Log.d(tag, "=======存缓存===")
                                        }
                                        RequestIntervalStore.saveData(context, requestKey, strJson)
                                    }
                                }
                                response.list = parser?.parse(json, true)
                                // The listener runs before reportStatus, so an exception it throws
                                // is caught below and also produces onError2.
                                solidCaseCallback.onSuccessComplete(response)
                                reportStatus("200", null)
                            } else {
                                if (logEnabled)
                                    Log.d(tag, "==========CODE_FAIL_PAGESIZE_ERROR=====code===$code")

                                // Server codes other than these two all map to
                                // CODE_RESPONSE_SERVICE_ERROR.
                                if (code == ResultCode.CODE_PAGE_SIZE_ERROR.value) {
                                    reportResult(ResultCode.CODE_PAGE_SIZE_ERROR, null, solidCaseCallback)
                                } else if (code == ResultCode.CODE_REQUEST_ERROR.value) {
                                    reportResult(ResultCode.CODE_REQUEST_ERROR, null, solidCaseCallback)
                                } else {
                                    reportResult(ResultCode.CODE_RESPONSE_SERVICE_ERROR, null, solidCaseCallback)
                                }
                            }
                        }
                        else -> {
                            if (logEnabled) {
                                Log.d(tag, "onResult: 请求网络数据出错了")
                            }
                            reportResult(ResultCode.CODE_RESPONSE_NOT_OK, result, solidCaseCallback)
                        }
                    }

                } catch (e: Exception) {
                    if (logEnabled) {
                        Log.d(tag, "onResult: ", e)
                        Log.d(tag, "请求列表数据发生未知错误")
                    }
                    // The exception text travels to the statistics report through the result's
                    // errorMessage.
                    result.errorMessage = e.toString()
                    reportResult(ResultCode.CODE_UN_KNOW, result, solidCaseCallback)
                } finally {
                    // Also runs after the early return for an empty body.
                    HttpTaskManager.getInstance().removeTask(requestUrl)
                }
            }
        }, 1)
    }

    /**
     * Returns true only for a cached reply saved within the last hour, which tells fetchList to
     * skip the network. An older entry is still delivered with hasMore false, and false is
     * returned so a request follows. Example: saved 30 minutes ago gives 1,800,000 ms, which is
     * within 3,600,000, so only the cached data is used.
     */
    private fun loadFromCache(solidCaseCallback: BaseRepository.ResultCallback<TopicMoreResponse>): Boolean {
        //0、读取缓存时间戳
        val timestamp = RequestIntervalStore.getTimestamp(context, requestKey)
        // -1 or less means nothing was saved under this key, and no callback is made.
        if (timestamp <= -1) {
            if (logEnabled)
                Log.d(tag, "======第一次===没有存过数据=========")
            return false
        }

        //1、缓存是否有效，时间戳在时间间隔内则有效
        val isCacheValid = timestamp > 0 && System.currentTimeMillis() - timestamp <= 60 * 60 * 1000//一小时内有效

        //2、缓存中读取
        val cacheJson = CacheManager.getInstance(context).getString(requestKey!!)
        // The timestamp can exist without the string; the method then goes to the network without
        // calling back.
        if (cacheJson == null) {
            if (logEnabled)
                Log.d(tag, "======缓存数据超过10M 已丢失，重新走网络=========")
            return false
        }
        val response = TopicMoreResponse()
        try {
            val json = JSONObject(cacheJson)

            val code = json.getInt("code")
            if (logEnabled)
                Log.d(tag, "onResult: =缓存=strJson:$cacheJson")
            // A cached reply whose code is not success leaves every field unset, yet the empty
            // response is still delivered below.
            if (code == ResultCode.CODE_SUCCESS.value) {
                response.firstId = code
                val dataJson = json.optJSONObject("data")
                if (dataJson != null) {
                    response.secondId = dataJson.optInt("pageSize")
                    response.thirdId = dataJson.optInt("totalCount")
                    response.firstName = dataJson.optString("classifyName")
                    response.secondName = dataJson.optString("banner")
                    response.thirdName = dataJson.optString("author")
                    response.fourthName = dataJson.optString("parentName")
                }
                response.list = parser?.parse(json, false)
            }
        } catch (e: Exception) {
            if (logEnabled)
                Log.d(tag, "===========解析缓存数据出错=======")
        }
        if (logEnabled)
            Log.d(tag, "========isCacheValid=========$isCacheValid")

        // hasMore carries the cache freshness flag here, not paging data.
        response.hasMore = isCacheValid
        solidCaseCallback.onSuccess2(response)
        return isCacheValid
    }


    /**
     * Statistics are reported before onError2, with the same numeric code.
     */
    private fun reportResult(resultCode: ResultCode, result: HttpResult?, solidCaseCallback: BaseRepository.ResultCallback<TopicMoreResponse>) {
        reportStatus(resultCode.value.toString(), result)
        solidCaseCallback.onError2(resultCode)
    }

    private fun reportStatus(code: String, result: HttpResult?) {
        // Status and error text are null unless an HttpResult is passed, as on the non-200 and
        // exception paths.
        StatisticsReporter.reportNetworkMonitor(pageId, code, result?.httpStatusCode, System.currentTimeMillis() - requestStartTime, result?.errorMessage)
    }

}
