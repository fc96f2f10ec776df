/*
 * Fetches a banner list from a URL and turns the reply into a ResponseHolder.TypedResponse that
 * holds a BannerList. loadBanners checks connectivity and the request body, then hands the body to
 * NetworkRequester. The anonymous HttpCallback decodes the body with ResponseDecoder, reads the
 * JSON envelope's code, and either builds the list or maps the code to a ResultCode. Every failure
 * goes through failWith. Both failure and success call reportStatus, which measures the time since
 * requestStartTime and reports it under lastRequest. Both fields are set on each call, so
 * overlapping loadBanners calls on one instance share them, and the later call's values are the
 * ones reported.
 */
package quanodor

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import org.json.JSONObject

class RecommendBannerRepository(private val context: Context) {

    private val logTag = "RecommendBanner"
    /**
     * Gates all Log.d output in this class; nothing else depends on it.
     */
    private var debugEnabled = false
    /**
     * Set at the start of each loadBanners call; reportStatus subtracts it from the current time,
     * so a reply 350 ms later is reported as 350.
     */
    private var requestStartTime: Long = 0
    /**
     * Report key of the form url,json: a url of /b with body {} gives "/b,{}".
     */
    private var lastRequest: String? = null

    fun loadBanners(
        requestUrl: String,
        requestJson: String?,
        solidCaseCallback: BaseRepository.ResultCallback<ResponseHolder.TypedResponse>
    ) {
        // Log lines are written only when debugEnabled is true.
        if (debugEnabled) {
            Log.d(logTag, "===请求地址==$requestUrl")
            Log.d(logTag, "requestJson=$requestJson")
        }

        // Stamped before the early checks, so the no-network and empty-body failures still report
        // an elapsed time.
        requestStartTime = System.currentTimeMillis()
        lastRequest = "$requestUrl,$requestJson"

        // Fails without touching the network layer; the callback gets CODE_NO_NETWORK
        // synchronously on the calling thread.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (debugEnabled) {
                Log.d(logTag, "网络不可用")
            }
            failWith(ResultCode.CODE_NO_NETWORK, null, solidCaseCallback)
            return
        }

        // TextUtils.isEmpty is true for both null and a zero-length string. That makes the
        // requestJson!! below unable to throw. The connectivity check runs first, so an offline
        // call with an empty body reports CODE_NO_NETWORK.
        if (TextUtils.isEmpty(requestJson)) {
            if (debugEnabled) {
                Log.d(logTag, "StorePage 请求参数错误")
            }
            failWith(ResultCode.CODE_REQUEST_ERROR, null, solidCaseCallback)
            return
        }

        // The reply arrives in onResult, where every branch ends in the finally block that removes
        // requestUrl from HttpTaskManager.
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
                            // Only HTTP 200 is decoded. Any other status fails with
                            // CODE_RESPONSE_NOT_OK and passes dataResponse, so its status code
                            // reaches the report.
                            if (dataResponse.httpStatusCode == 200) {
                                if (debugEnabled) {
                                    Log.d(
                                        logTag,
                                        "服务器响应列表数据请求，dataResponse.httpStatusCode == 200"
                                    )
                                }

                                val decodeString =
                                    ResponseDecoder.decode(dataResponse.body)

                                // A null or empty decode fails with CODE_RESPONSE_NOT_OK but
                                // without the HttpResult, so the report carries no status code.
                                if (!TextUtils.isEmpty(decodeString)) {
                                    //非空
                                    val data = JSONObject(decodeString)
                                    // getInt and getString throw when code or message is missing;
                                    // the catch below then turns that into CODE_UN_KNOW.
                                    val code = data.getInt("code")
                                    val message = data.getString("message")
                                    if (debugEnabled) {
                                        Log.d(logTag, "onResult: code:$code message:$message")
                                        Log.d(logTag, "onResult: strJson:$decodeString")
                                    }
                                    if (code == ResultCode.CODE_SUCCESS.value) {
                                        //获取数据
                                        val typedResponse = ResponseHolder.TypedResponse()
                                        typedResponse.code = code
                                        // A missing data object still counts as success: the
                                        // callback gets a response whose code is set but whose
                                        // data was never assigned.
                                        val dataObj = data.optJSONObject("data")
                                        if (dataObj != null) {
                                            // getJSONArray throws when data lacks list, so such a
                                            // reply ends as CODE_UN_KNOW rather than success. An
                                            // empty list is a success without data.
                                            val jsonList = dataObj.getJSONArray("list")
                                            val totalCount = dataObj.optInt("totalCount")
                                            if (jsonList != null && jsonList.length() > 0) {
                                                val size = jsonList.length()
                                                val last = size - 1
                                                val storeBanners = ArrayList<BannerInfo>()
                                                // last is size - 1, so a list of 3 walks indices 0,
                                                // 1 and 2, and the banners keep server order.
                                                for (i in 0..last) {
                                                    val jsonObject = jsonList.getJSONObject(i)
                                                    val item = BannerInfo(jsonObject)
                                                    storeBanners.add(item)
                                                }
                                                // totalCount comes from optInt, so an absent value
                                                // becomes 0.
                                                val bannerList = BannerList(storeBanners, totalCount)
                                                typedResponse.data = bannerList
                                            }
                                        }
                                        // The callback fires before reportStatus, so the reported
                                        // duration includes the time spent inside the callback.
                                        solidCaseCallback.onSuccessComplete(typedResponse)
                                        reportStatus("200", null)
                                    } else {
                                        if (debugEnabled) {
                                            Log.d(
                                                logTag,
                                                "==========CODE_FAIL_PAGESIZE_ERROR=====code===$code"
                                            )
                                        }
                                        // Only these two server codes keep their own ResultCode;
                                        // any other non-success code becomes
                                        // CODE_RESPONSE_SERVICE_ERROR.
                                        if (code == ResultCode.CODE_PAGE_SIZE_ERROR.value) { // 分页参数错误
                                            failWith(
                                                ResultCode.CODE_PAGE_SIZE_ERROR,
                                                null,
                                                solidCaseCallback
                                            )
                                            // Returning from inside try still runs the finally
                                            // block, so the task is removed on this path too.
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
                            // The exception text is stored on the HttpResult so reportStatus can
                            // send it as the error message.
                            dataResponse.errorMessage = e.toString()
                            failWith(ResultCode.CODE_UN_KNOW, dataResponse, solidCaseCallback)
                        } finally {
                            // Runs after success, failure and exceptions alike. It is keyed only
                            // by requestUrl, so two in-flight requests to the same URL share one
                            // key.
                            HttpTaskManager.getInstance().remove(requestUrl)
                        }
                    }
                }
            },
            1
        )
    }

    /**
     * Reports first, then notifies, so the statistics entry is already sent when the callback
     * runs.
     */
    private fun failWith(
        resultCode: ResultCode,
        httpResult: HttpTaskManager.HttpResult?,
        solidCaseCallback: BaseRepository.ResultCallback<ResponseHolder.TypedResponse>
    ) {
        reportStatus(resultCode.value.toString(), httpResult)
        solidCaseCallback.onError2(resultCode)
    }

    /**
     * status is the string form of a ResultCode value, or "200" on success. httpResult is non-null
     * only for a non-200 status or an exception; otherwise the status code and error message are
     * reported as null.
     */
    private fun reportStatus(status: String, httpResult: HttpTaskManager.HttpResult?) {
        // The Activity check only feeds a debug log and does not change what is reported.
        if (context is Activity) {
            if (debugEnabled) {
                Log.d(logTag, "==========context.isFinishing========$context.isFinishing")
            }
        }
        val millis = System.currentTimeMillis() - requestStartTime
        StatisticsReporter.reportNetworkMonitor(
            lastRequest, status, httpResult?.httpStatusCode,
            millis, httpResult?.errorMessage
        )
    }
}
