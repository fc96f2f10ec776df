/*
 * Loads store categories for one configured request, preferring a recent cached reply and falling
 * back to stored data when the network path fails. Callers set requestKey, responseParser,
 * eventName and useCache through the setters before loadCategories, because all of them are read
 * while it runs. loadCategories first asks loadFromCache, then checks connectivity and the body,
 * then sends the request. A successful reply with a non-empty data array is saved under requestKey
 * and parsed by responseParser. Every failure goes through failWith, which reports the error and,
 * when caching is on, tries to answer from cached JSON before falling back to onError2.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import org.json.JSONObject

class StoreCategoryRepository(val context: Context) {

    /**
     * Turns reply JSON into the category list; while it is unset, categories stay null on every
     * path.
     */
    private var responseParser: JsonParser? = null
    /**
     * Key used for both RequestIntervalStore and CacheManager lookups; it is passed as is, even
     * when null.
     */
    private var requestKey: String? = null
    /**
     * Report key for reportStatus; it stays null unless setEventName is called.
     */
    private var eventName: String? = null
    /**
     * When false, loadCategories skips the cache check and never saves replies, and failWith goes
     * straight to onError2.
     */
    private var useCache: Boolean = true

    private val logTag = "StoreCategoryRepository"
    private var debugEnabled = false
    /**
     * Set on each loadCategories call and read by reportStatus to compute the elapsed
     * milliseconds.
     */
    private var requestStartTime: Long = 0

    fun setEventName(eventName: String?) {
        this.eventName = eventName
    }

    fun setResponseParser(responseParser: JsonParser?) {
        this.responseParser = responseParser
    }

    fun setRequestKey(requestKey: String) {
        this.requestKey = requestKey
    }

    fun setUseCache(useCache: Boolean) {
        this.useCache = useCache
    }

    /**
     * Outcomes are onSuccess2 from a fresh cache, onSuccessComplete from the network or the cached
     * fallback in failWith, or onError2. A fresh cache hit returns before the connectivity check,
     * so a cached answer arrives even when offline.
     */
    fun loadCategories(
        requestUrl: String,
        requestJson: String?,
        solidCaseCallback: BaseRepository.ResultCallback<CategoryRepository.CategoryResponse>
    ) {
        if (debugEnabled) {
            Log.d(logTag, "===请求地址==$requestUrl")
            Log.d(logTag, "requestJson=$requestJson")
            Log.d(logTag, "===requestKey==$requestKey")
        }
        // Stamped before the cache check. A cache hit sends no report, since loadFromCache never
        // calls reportStatus.
        requestStartTime = System.currentTimeMillis()
        //没有缓存 发起网络请求
        if (useCache && loadFromCache(solidCaseCallback)) {
            if (debugEnabled) {
                Log.d(logTag, "===========缓存有效，不发起网络请求=======")
            }
            return
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (debugEnabled) {
                Log.d(logTag, "网络不可用")
            }
            failWith(ResultCode.CODE_NO_NETWORK, null, solidCaseCallback)
            return
        }

        // TextUtils.isEmpty covers null as well as a zero-length string, so the requestJson!!
        // below cannot throw.
        if (TextUtils.isEmpty(requestJson)) {
            if (debugEnabled) {
                Log.d(logTag, "StorePage 请求参数错误")
            }
            failWith(ResultCode.CODE_REQUEST_ERROR, null, solidCaseCallback)
            return
        }

        NetworkRequester.getInstance().sendRequest(
            requestUrl,
            requestJson!!,
            object : HttpTaskManager.HttpCallback {
                override fun onResult(dataResponse: HttpTaskManager.HttpResult?) {
                    if (dataResponse != null) {
                        if (debugEnabled) {
                            Log.d(logTag, "onResult: httpStatusCode:${dataResponse.httpStatusCode}")
                        }
                        try {
                            // Only HTTP 200 is decoded. Other statuses pass dataResponse to
                            // failWith so its status code is reported, then the cache fallback may
                            // still answer.
                            if (dataResponse.httpStatusCode == 200) {
                                if (debugEnabled) {
                                    Log.d(
                                        logTag,
                                        "服务器响应列表数据请求，dataResponse.httpStatusCode == 200"
                                    )
                                }

                                val decodeString =
                                    ResponseDecoder.decode(dataResponse.body)

                                if (!TextUtils.isEmpty(decodeString)) {
                                    //非空
                                    val data = JSONObject(decodeString)
                                    // A missing code or message throws here and ends in the catch
                                    // as CODE_UN_KNOW.
                                    val code = data.getInt("code")
                                    val message = data.getString("message")
                                    if (debugEnabled) {
                                        Log.d(logTag, "onResult: code:$code message:$message")
                                        Log.d(logTag, "onResult: strJson:$decodeString")
                                    }
                                    if (code == ResultCode.CODE_SUCCESS.value) {
                                        //获取数据
                                        val categoryResponse = CategoryRepository.CategoryResponse()
                                        categoryResponse.totalCount = code
                                        val dataJson = data.optJSONArray("data")
                                        // A reply is saved only when its data array has at least
                                        // one element, so an empty success reply leaves any older
                                        // entry in place. The whole decoded string, envelope
                                        // included, is stored.
                                        if (useCache && dataJson != null && dataJson.length() > 0) {
                                            RequestIntervalStore.saveData(
                                                context,
                                                requestKey,
                                                decodeString
                                            )
                                            if (debugEnabled) {
                                                Log.d(logTag, "=======存缓存===")
                                            }
                                        }

                                        // Network data is parsed with true as the second argument,
                                        // while both cache paths pass false.
                                        val parse = responseParser?.parse(data, true)
                                        categoryResponse.categories = parse
                                        // The callback fires before reportStatus, so the reported
                                        // time includes the callback's own work.
                                        solidCaseCallback.onSuccessComplete(categoryResponse)
                                        reportStatus("200", null)
                                    } else {
                                        if (debugEnabled) {
                                            Log.d(
                                                logTag,
                                                "==========CODE_FAIL_PAGESIZE_ERROR=====code===$code"
                                            )
                                        }
                                        // These errors still go through failWith, so with caching
                                        // on the caller may get cached categories through
                                        // onSuccessComplete instead of an error.
                                        if (code == ResultCode.CODE_PAGE_SIZE_ERROR.value) { // 分页参数错误
                                            failWith(
                                                ResultCode.CODE_PAGE_SIZE_ERROR,
                                                null,
                                                solidCaseCallback
                                            )
                                            // The finally block still runs after this return,
                                            // removing the task for requestUrl.
                                            return
                                        }
                                        if (code == ResultCode.CODE_REQUEST_ERROR.value) {
                                            failWith(
                                                ResultCode.CODE_REQUEST_ERROR,
                                                null,
                                                solidCaseCallback
                                            )
                                            return
                                        }
                                        failWith(
                                            ResultCode.CODE_RESPONSE_SERVICE_ERROR,
                                            null,
                                            solidCaseCallback
                                        )
                                    }
                                } else {
                                    if (debugEnabled) {
                                        Log.d(logTag, "onResult: 请求网络数据出错了")
                                    }
                                    failWith(ResultCode.CODE_RESPONSE_NOT_OK, null, solidCaseCallback)
                                }
                            } else {
                                if (debugEnabled) {
                                    Log.d(logTag, "onResult: 请求网络数据出错了")
                                }
                                failWith(
                                    ResultCode.CODE_RESPONSE_NOT_OK,
                                    dataResponse,
                                    solidCaseCallback
                                )
                            }
                        } catch (e: Exception) {
                            if (debugEnabled) {
                                Log.d(logTag, "onResult: ", e)
                                Log.d(logTag, "请求列表数据发生未知错误")
                            }
                            // The exception text goes onto the HttpResult so reportStatus can send
                            // it as the error message.
                            dataResponse.errorMessage = e.toString()
                            failWith(ResultCode.CODE_UN_KNOW, dataResponse, solidCaseCallback)
                        } finally {
                            // Runs on every path out of the try, keyed only by requestUrl.
                            HttpTaskManager.getInstance().remove(requestUrl)
                        }
                    }
                }
            },
            1
        )
    }

    /**
     * 返回true 代表 缓存数据可用
     */
    private fun loadFromCache(solidCaseCallback: BaseRepository.ResultCallback<CategoryRepository.CategoryResponse>): Boolean {
        // Returns true only when cached data is fresh and has been delivered. A timestamp of -1 or
        // lower means nothing was stored under requestKey. A timestamp of 0 counts as stored but
        // never fresh, because top requires interval > 0.
        val interval = RequestIntervalStore.getTimestamp(context, requestKey)
        if (interval <= -1) {
            if (debugEnabled) {
                Log.d(logTag, "======第一次===没有存过数据=========")
            }
            return false //第一次未缓存过
        }

        // Fresh means stored within 1000*60*60 = 3,600,000 ms: a save 30 minutes ago (1,800,000
        // ms) is fresh, one two hours ago is not. A timestamp ahead of the clock also counts as
        // fresh, since the difference is negative.
        val top = interval > 0 && System.currentTimeMillis() - interval <= 1000 * 60 * 60
        // The cached text is read and parsed even when stale. Returning false then sends the
        // caller on to the network, and the parsed result is dropped.
        var strJson = CacheManager.getInstance(context).get(requestKey)

        if (strJson == null) { //有可能数据超过10M 没了
            if (debugEnabled) {
                Log.d(logTag, "======缓存数据超过10M 已丢失，重新走网络=========")
            }
            return false
        }

        val categoryResponse = CategoryRepository.CategoryResponse()

        // Parse errors are only logged, and the return value depends on top alone. A fresh entry
        // that fails to parse still reaches onSuccess2, with null categories.
        try {
            val data = JSONObject(strJson)
            val code = data.getInt("code")
            if (debugEnabled) {
                Log.d(logTag, "onResult: ==缓存=strJson:$strJson")
            }
            categoryResponse.totalCount = code
            val categories = responseParser?.parse(data, false)
            categoryResponse.categories = categories
        } catch (e: Exception) {
            if (debugEnabled) {
                Log.d(logTag, "===========解析缓存数据出错=======")
            }
        }

        if (debugEnabled) {
            Log.d(logTag, "=========isCacheValid=========$top")
        }

        // Only a fresh hit delivers, through onSuccess2 rather than onSuccessComplete, with
        // hasMore set to true.
        if (top) {
            categoryResponse.hasMore = top
            solidCaseCallback.onSuccess2(categoryResponse)
        }
        return top
    }

    private fun failWith(
        resultCode: ResultCode,
        httpResult: HttpTaskManager.HttpResult?,
        solidCaseCallback: BaseRepository.ResultCallback<CategoryRepository.CategoryResponse>
    ) {
        // Reports the original failure code even when the cache below then answers the caller with
        // data.
        reportStatus(resultCode.value.toString(), httpResult)
        if (!useCache) {   //网络错误的请求就结束了
            if (debugEnabled) {
                Log.d(logTag, "网络错误")
            }
            solidCaseCallback.onError2(resultCode)
            return
        }
        // Uses the stored data whatever its age, since freshness matters only in loadFromCache. A
        // missing or unparsable entry leaves categories null.
        val strJson = CacheManager.getInstance(context).get(requestKey)

        val categoryResponse = CategoryRepository.CategoryResponse()
        try {
            val data = JSONObject(strJson)
            val code = data.getInt("code")
            if (debugEnabled) {
                Log.d(logTag, "onResult: ==缓存=strJson:$strJson")
            }
            categoryResponse.totalCount = code
            val categories = responseParser?.parse(data, false)
            categoryResponse.categories = categories
        } catch (e: Exception) {
            if (debugEnabled) {
                Log.d(logTag, "====NetErrorUseCache=======解析缓存数据出错=======")
            }
        }

        // Needs a non-empty parsed list; an empty list falls through to onError2 just like a
        // missing cache.
        if (categoryResponse.categories != null && categoryResponse.categories?.isNotEmpty() == true) {  //网络请求失败了，直接获取缓存数据
            categoryResponse.hasMore = true
            solidCaseCallback.onSuccessComplete(categoryResponse)
            if (debugEnabled) {
                Log.d(logTag, "===“网络失败”，返回缓存====")
            }
        } else { //为null说明之前没批量请求过数据
            if (debugEnabled) {
                Log.d(logTag, "===“网络失败”，缓存未有数据，再次返回“网络失败”====")
            }
            solidCaseCallback.onError2(resultCode)
        }
    }


    /**
     * Uses eventName as the report key, and the requestStartTime from the latest loadCategories
     * call on this instance.
     */
    private fun reportStatus(status: String, httpResult: HttpTaskManager.HttpResult?) {
        val millis = System.currentTimeMillis() - requestStartTime
        StatisticsReporter.reportNetworkMonitor(
            eventName, status,
            httpResult?.httpStatusCode, millis, httpResult?.errorMessage
        )
    }
}
