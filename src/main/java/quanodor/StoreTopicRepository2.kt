/*
 * Fetches a paged topic list by posting JSON to a server, with an hour-long local cache in front
 * of the network, and can clear that cache along with a downloaded material. fetchList tries
 * loadFromCache first when useCache is set, then checks connectivity and the request body, and
 * sends the request. The callback decodes the reply, fills a StoreTopicResponse, saves
 * non-load-more JSON for later cache reads and passes it to the ResultCallback. Every failure goes
 * through reportResult, which reports statistics before calling onError2.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import bolts.Task
import com.belsaren.quanodor.free.store.database.SolidStoreRepository
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import java.io.File
import java.net.HttpURLConnection
import java.util.concurrent.Callable
import kotlin.jvm.JvmStatic
import org.json.JSONObject
import quanodor.HttpTaskManager.HttpCallback
import quanodor.HttpTaskManager.HttpResult
import quanodor.StoreTopicRepository.StoreTopicResponse

/**
 * 专题列表的数据请求
 */
class StoreTopicRepository2(val context: Context) {
    private val tag = "StoreTopicRepository"

    private var logEnabled = false

    /**
     * Turns the whole response JSON into the list: network replies call it with true and cache
     * reads with false. When it is null, the list stays unset.
     */
    var parser: JsonParser? = null // json 解析入口

    /**
     * Key for both the RequestIntervalStore timestamp and the CacheManager string. loadFromCache
     * dereferences it with !!, so it must be non-null whenever a timestamp exists for it.
     */
    var requestKey: String? = null

    /**
     * When true, a successful reply is not written to the cache, so the cache only holds
     * non-load-more pages.
     */
    var loadMore = false

    var pageId: String? = null

    /**
     * Shared by all calls on this instance, so a second fetchList before the first reply resets
     * the elapsed time reported for both.
     */
    private var requestStartTime: Long = 0 //每次请求的起始时间

    /**
     * Gates only the cache read; saving on success depends on loadMore alone.
     */
    var useCache = false //是否使用缓存


    /**
     * Results arrive only through solidCaseCallback: onSuccess2 for cached data, onSuccessComplete
     * for a server success and onError2 otherwise. The checks run in order (cache, network, empty
     * body), so an empty requestJson with no network reports CODE_NO_NETWORK. A stale cache entry
     * still triggers onSuccess2 before the request goes out, so the callback can fire twice.
     */
    fun fetchList(requestUrl: String, requestJson: String?, solidCaseCallback: BaseRepository.ResultCallback<StoreTopicResponse>) {
        if (logEnabled)
            Log.d(tag, "===请求地址==" + requestUrl)

        if (logEnabled) {
            Log.d(tag, "requestJson=$requestJson")
            Log.d(tag, "===requestKey==$requestKey")
        }

        requestStartTime = System.currentTimeMillis()

        //读取缓存：缓存数据有效时不发起网络请求
        if (useCache && loadFromCache(solidCaseCallback)) {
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
                override fun onResult(params: HttpResult?) {
                    // A null result returns before the try, so no callback fires and the finally
                    // block does not run.
                    if (params == null)
                        return
                    if (logEnabled)
                        Log.d(tag, "onResult: httpStatusCode:" + params.httpStatusCode)

                    try {
                        when (params.httpStatusCode) {
                            HttpURLConnection.HTTP_OK -> {
                                if (logEnabled) {
                                    Log.d(tag, "服务器响应列表数据请求，dataResponse.httpStatusCode == 200")
                                }
                                // An empty decode is reported like a non-200 reply, but without
                                // params, so no HTTP status or error text reaches the statistics.
                                val strJson = ResponseDecoder.decode(params.responseBody)
                                if (TextUtils.isEmpty(strJson)) {
                                    if (logEnabled)
                                        Log.d(tag, "onResult: 请求网络数据出错了")
                                    reportResult(ResultCode.CODE_RESPONSE_NOT_OK, null, solidCaseCallback)
                                    return
                                }

                                // getInt and getString throw if code or message is missing; the
                                // catch below turns that into CODE_UN_KNOW.
                                val json = JSONObject(strJson)

                                val code = json.getInt("code")
                                val message = json.getString("message")
                                if (logEnabled) {
                                    Log.d(tag, "onResult: code:$code message:$message")
                                    Log.d(tag, "onResult: strJson:$strJson")
                                }

                                if (code == ResultCode.CODE_SUCCESS.value) {
                                    val response = StoreTopicResponse()
                                    // Fields are filled as they stand: code goes into firstId,
                                    // pageSize into secondId, totalCount into responsePage and
                                    // currentPageNo into responseSize. optInt gives 0 for an
                                    // absent key.
                                    response.firstId = code
                                    val dataJson = json.optJSONObject("data")
                                    if (dataJson != null) {
                                        response.secondId = dataJson.optInt("pageSize")
                                        response.responsePage = dataJson.optInt("totalCount")
                                        response.responseSize = dataJson.optInt("currentPageNo")
                                        // The whole decoded string is saved so that loadFromCache
                                        // can parse it the same way. Nothing is saved when data is
                                        // missing.
                                        if (!loadMore) {
                                            if (logEnabled) {
                                                Log.d(tag, "=======存缓存===")
                                            }
                                            RequestIntervalStore.saveData(context, requestKey, strJson)
                                        }
                                    }
                                    response.list = parser?.parse(json, true)
                                    // The listener is called before reportStatus, so an exception
                                    // it throws lands in the catch below, which then also calls
                                    // onError2.
                                    solidCaseCallback.onSuccessComplete(response)
                                    reportStatus("200", null)
                                } else {
                                    if (logEnabled)
                                        Log.d(tag, "==========CODE_FAIL_PAGESIZE_ERROR=====code===$code")

                                    // Only these two server codes pass through unchanged; any
                                    // other non-success code becomes CODE_RESPONSE_SERVICE_ERROR.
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
                                if (logEnabled)
                                    Log.d(tag, "onResult: 请求网络数据出错了")
                                reportResult(ResultCode.CODE_RESPONSE_NOT_OK, params, solidCaseCallback)
                            }
                        }
                    } catch (e: Exception) {
                        if (logEnabled) {
                            Log.d(tag, "onResult: ", e)
                            Log.d(tag, "请求列表数据发生未知错误")
                        }
                        params.errorMessage = e.toString()
                        reportResult(ResultCode.CODE_UN_KNOW, params, solidCaseCallback)
                    } finally {
                        // Runs on every path past the null check, including the early return for
                        // an empty body.
                        HttpTaskManager.getInstance().removeTask(requestUrl)
                    }
                }
            },1)
    }

    /**
     * Returns true only when a cached reply exists and was saved at most an hour ago. An older
     * entry is still passed to onSuccess2 with hasMore false and the method returns false, so the
     * network request follows. Example: an entry saved 90 minutes ago gives 5,400,000 ms, which is
     * over 3,600,000, so the cached list is shown and a fresh request is sent.
     */
    private fun loadFromCache(solidCaseCallback: BaseRepository.ResultCallback<StoreTopicResponse>): Boolean {
        //0、读取缓存时间戳
        val timestamp = RequestIntervalStore.getTimestamp(context, requestKey)
        // A timestamp of -1 or less means nothing was saved for this key, and no callback fires.
        if (timestamp <= -1) {
            if (logEnabled)
                Log.d(tag, "======第一次===没有存过数据=========")
            return false
        }

        //1、缓存是否有效，时间戳在时间间隔内则有效
        val isCacheValid = timestamp > 0 && System.currentTimeMillis() - timestamp <= 60 * 60 * 1000

        //2、缓存中读取
        val cacheJson = CacheManager.getInstance(context).getString(requestKey!!)
        // When the timestamp exists but the string is gone, the method falls back to the network
        // without a callback.
        if (cacheJson == null) {
            if (logEnabled)
                Log.d(tag, "======缓存数据超过10M 已丢失，重新走网络=========")
            return false
        }

        val response = StoreTopicResponse()
        // The code is not checked against CODE_SUCCESS here. A parse error only stops the filling,
        // and the partly filled response is still delivered below.
        try {
            val json = JSONObject(cacheJson)

            val code = json.getInt("code")
            if (logEnabled)
                Log.d(tag, "onResult: ==缓存=strJson:$cacheJson")
            response.firstId = code
            val dataJson = json.optJSONObject("data")
            if (dataJson != null) {
                response.secondId = dataJson.optInt("pageSize")
                response.responsePage = dataJson.optInt("totalCount")
                response.responseSize = dataJson.optInt("currentPageNo")
            }
            response.list = parser?.parse(json, false)
        } catch (e: Exception) {
            if (logEnabled)
                Log.d(tag, "===========解析缓存数据出错=======")
        }
        if (logEnabled)
            Log.d(tag, "=========isCacheValid=========$isCacheValid")

        response.hasMore = isCacheValid
        solidCaseCallback.onSuccess2(response)
        return isCacheValid
    }


    /**
     * Every error path comes through here: statistics first, then onError2 with the same code.
     */
    private fun reportResult(resultCode: ResultCode, result: HttpResult?, solidCaseCallback: BaseRepository.ResultCallback<StoreTopicResponse>) {
        reportStatus(resultCode.value.toString(), result)
        solidCaseCallback.onError2(resultCode)
    }

    private fun reportStatus(code: String, result: HttpResult?) {
        if (context is Activity) {
            if (logEnabled)
                Log.d(tag, "==========context.isFinishing========" + context + ".isFinishing")
        }
        // httpStatusCode and errorMessage are null when no HttpResult is given, as on success and
        // on errors raised before the request.
        StatisticsReporter.reportNetworkMonitor(pageId, code, result?.httpStatusCode, System.currentTimeMillis() - requestStartTime, result?.errorMessage)
    }


    companion object {
        /**
         * 清除专题列使用的缓存
         */
        @JvmStatic
        fun clearStoreCache(appContext: Context, firstId: Int, secondId: Int, materialId: String) {
            val prop = SolidStoreProp.getInstance(appContext)

            //清除缓存
            val requestKey = prop.getKeyPrefix() + firstId + secondId + "17"
            CacheManager.getInstance(appContext).remove(ByteEncoder.encode(requestKey.toByteArray()))

            //清除下载素材
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Task.callInBackground(DeleteStoreCallable(appContext, materialId))
            } else {
                deleteStoreEntry(appContext, materialId) //当前已不在主线程
            }
        }


        /**
         * Does nothing when no material exists under the id. A failed file delete is ignored, and
         * the database row is still removed.
         */
        private fun deleteStoreEntry(context: Context, solidStoreId: String) {
            val entity = SolidStoreRepository.findMaterial(context, solidStoreId)
            if (entity != null) {
                try {
                    val file = File(entity.localPath)
                    file.delete()
                } catch (e: Exception) {
                }

                SolidStoreRepository.deleteMaterial(context, solidStoreId)
            }
        }

        private class DeleteStoreCallable(private val appContext: Context, private val solidStoreId: String) : Callable<Unit> {
            override fun call() {
                deleteStoreEntry(appContext, solidStoreId)
            }
        }
    }
}
