package quanodor

import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

/**
 * A request ends with either onResult carrying a value or onError carrying a ResultCode.
 */
interface ResultCallback<R> {
    /**
     * 成功回调
     * @param result
     */
    fun onResult(result: R, hasNext: Boolean)

    /**
     * 失败回调
     * @param error
     */
    fun onError(error: ResultCode)
}
