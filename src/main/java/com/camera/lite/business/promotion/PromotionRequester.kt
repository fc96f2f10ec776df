/*
 * Sends one banner request, parses the JSON envelope into a PromotionResponse.ResponseData,
 * optionally caches the raw "data" object, and reports every outcome to StatisticsReporter.
 * requestBanners records requestKey and requestStartTime before any check, and reportResult reads
 * them later to measure the duration. One instance should therefore handle one request at a time;
 * PromotionManager creates a new one per call. Failures go through failWith, which reports and
 * then calls onError2, while success calls onSuccessComplete. loadCachedBanners reparses cached
 * data through the same parseBannerList.
 */
package com.camera.lite.business.promotion

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import org.json.JSONException
import org.json.JSONObject
import quanodor.BaseRepository
import quanodor.CacheManager
import quanodor.HttpTaskManager
import quanodor.NetworkRequester
import quanodor.NetworkUtils
import quanodor.ResponseDecoder
import quanodor.StatisticsReporter
import java.net.HttpURLConnection

class PromotionRequester(context: Context) {

    // ---------------------------------------------------------------- Constants

    private var appContext: Context = context.applicationContext
    private val TAG = "RecommendBanner"
    /**
     * All Log.d output in this class depends on this flag, which starts false.
     */
    private var debug = false

    // ---------------------------------------------------------------- Fields

    /** 请求时记录用 */
    private var requestKey: String? = null
    private var requestStartTime: Long = 0

    // ---------------------------------------------------------------- Public

    fun getContext(): Context = appContext

    fun requestBanners(
        requestUrl: String,
        requestJson: String?,
        cacheKey: String?,
        saveToCache: Boolean,
        callback: BaseRepository.ResultCallback<PromotionResponse.ResponseData>
    ) {

        if (debug) {
            Log.d(TAG, "===请求地址==$requestUrl")
            Log.d(TAG, "requestJson=$requestJson")
        }

        // Set before the network and parameter checks, so even early failures are reported with a
        // key and a duration.
        requestStartTime = System.currentTimeMillis()
        requestKey = "$requestUrl,$requestJson"

        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            if (debug) {
                Log.d(TAG, "网络不可用")
            }
            failWith(ResultCode.CODE_NO_NETWORK, null, callback)
            return
        }

        // A null or empty body is rejected here, which guarantees requestJson is non-null for the
        // !! below.
        if (TextUtils.isEmpty(requestJson)) {
            if (debug) {
                Log.d(TAG, "StorePage 请求参数错误")
            }
            failWith(ResultCode.CODE_REQUEST_ERROR, null, callback)
            return
        }

        NetworkRequester.getInstance().sendRequest(requestUrl, requestJson!!, object : HttpTaskManager.HttpCallback {
            override fun onResult(result: HttpTaskManager.HttpResult?) {
                // A null result is reported to the caller as an error.
                if (result == null) {
                    // The task is removed here too, because the finally block further down runs
                    // only once a non-null result enters the try.
                    HttpTaskManager.getInstance().removeTask(requestUrl)
                    failWith(ResultCode.CODE_RESPONSE_NOT_OK, null, callback)
                    return
                }

                if (debug) {
                    Log.d(TAG, "onResult: httpStatusCode:${result.httpStatusCode}")
                }

                try {
                    // Any status other than 200 fails with CODE_RESPONSE_NOT_OK and passes the
                    // HTTP result along, so the report includes its status code.
                    if (result.httpStatusCode != HttpURLConnection.HTTP_OK) {
                        if (debug) {
                            Log.d(TAG, "onResult: 请求网络数据出错了")
                        }
                        failWith(ResultCode.CODE_RESPONSE_NOT_OK, result, callback)
                        return
                    }

                    if (debug) {
                        Log.d(TAG, "服务器响应列表数据请求，dataResponse.httpStatusCode == 200")
                    }

                    // The decoded body must be a JSON object with an integer "code" and a string
                    // "message". A missing key or malformed JSON throws and lands in the catch as
                    // CODE_UN_KNOW.
                    val strJson = ResponseDecoder.decode(result.body)
                    if (!TextUtils.isEmpty(strJson)) {
                        val dataJson = JSONObject(strJson)
                        val code = dataJson.getInt("code")
                        val message = dataJson.getString("message")
                        if (debug) {
                            Log.d(TAG, "onResult: code:$code message:$message")
                            Log.d(TAG, "onResult: strJson:$strJson")
                        }

                        if (code == ResultCode.CODE_SUCCESS.value) {
                            val response = PromotionResponse.ResponseData().apply {
                                this.code = code
                            }
                            // Without a "data" object the response still succeeds, with banners
                            // left null, and nothing is cached.
                            val data = dataJson.optJSONObject("data")
                            if (data != null) {
                                response.banners = parseBannerList(data)
                                if (saveToCache) {
                                    // The raw data object is cached rather than the filtered list,
                                    // so loadCachedBanners applies isValid again when it reads.
                                    cacheKey?.let { CacheManager.getInstance(getContext()).put(it, data.toString()) }
                                }
                            }
                            callback.onSuccessComplete(response)
                            reportResult("200", null)
                        } else {
                            if (debug) {
                                Log.d(TAG, "==========CODE_FAIL_PAGESIZE_ERROR=====code===$code")
                            }
                            // Page-size and request errors keep their own ResultCode; any other
                            // non-success server code becomes CODE_RESPONSE_SERVICE_ERROR.
                            if (code == ResultCode.CODE_PAGE_SIZE_ERROR.value) {
                                failWith(ResultCode.CODE_PAGE_SIZE_ERROR, null, callback)
                            } else if (code == ResultCode.CODE_REQUEST_ERROR.value) {
                                failWith(ResultCode.CODE_REQUEST_ERROR, null, callback)
                            } else {
                                failWith(ResultCode.CODE_RESPONSE_SERVICE_ERROR, null, callback)
                            }
                        }
                    } else {
                        if (debug) {
                            Log.d(TAG, "onResult: 请求网络数据出错了")
                        }
                        failWith(ResultCode.CODE_RESPONSE_NOT_OK, null, callback)
                    }
                } catch (ex: Exception) {
                    if (debug) {
                        Log.d(TAG, "onResult: ", ex)
                        Log.d(TAG, "请求列表数据发生未知错误")
                    }
                    // The exception text is stored on the result so that reportResult sends it as
                    // the error message.
                    result.errorMessage = ex.toString()
                    failWith(ResultCode.CODE_UN_KNOW, result, callback)
                } finally {
                    // Runs after every non-null result, whether it succeeded, failed or threw.
                    HttpTaskManager.getInstance().removeTask(requestUrl)
                }
            }
        }, 1)
    }

    fun loadCachedBanners(context: Context, cacheKey: String): List<PromotionBanner> {
        val cache = CacheManager.getInstance(context.applicationContext)
        val cacheInfo = cache.get(cacheKey)
        var banners: List<PromotionBanner>

        // A missing or empty cache entry, or one that fails to parse, gives an empty list rather
        // than an error.
        if (cacheInfo != null && !cacheInfo.isEmpty()) {
            try {
                val dataJson = JSONObject(cacheInfo)
                banners = parseBannerList(dataJson)
            } catch (e: Exception) {
                if (debug) {
                    Log.d(TAG, e.toString())
                }
                banners = emptyList()
            }
        } else {
            banners = emptyList()
        }
        return banners
    }

    // ---------------------------------------------------------------- Internal

    @Throws(JSONException::class)
    private fun parseBannerList(json: JSONObject): MutableList<PromotionBanner> {
        // getJSONArray throws when "list" is absent. requestBanners turns that into CODE_UN_KNOW,
        // and loadCachedBanners into an empty list.
        val bannerArray = json.getJSONArray("list")
        val totalCount = json.optInt("totalCount")
        val banners = ArrayList<PromotionBanner>()
        if (bannerArray != null && bannerArray.length() > 0) {
            for (i in 0 .. (bannerArray.length() - 1)) {
                val banner = PromotionBanner(bannerArray.getJSONObject(i))
                // Invalid entries are skipped silently, so the result can be shorter than the
                // array or empty.
                if (banner.isValid()) {
                    banners.add(banner)
                }
            }
        }
        return banners
    }

    private fun failWith(
        code: ResultCode,
        response: HttpTaskManager.HttpResult?,
        callback: BaseRepository.ResultCallback<PromotionResponse.ResponseData>) {
        // The report goes out before the callback and uses the code's numeric value as the result
        // code.
        reportResult(code.value.toString(), response)
        callback.onError2(code)
    }

    private fun reportResult(resultCode: String, httpResult: HttpTaskManager.HttpResult?) {
        if (appContext is Activity && debug) {
            Log.d(TAG, "==========context.isFinishing========${appContext}.isFinishing")
        }
        // Duration is measured from requestStartTime. httpResult is null on success and on several
        // failures, and then the status and error message are reported as null.
        StatisticsReporter.reportNetworkMonitor(
            requestKey,
            resultCode,
            httpResult?.httpStatusCode,
            System.currentTimeMillis() - requestStartTime,
            httpResult?.errorMessage
        )
    }
}
