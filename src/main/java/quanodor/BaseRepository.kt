/*
 * Abstract base for request-driven repositories: callers store request params and a result
 * callback, then execute() forwards the stored request to the subclass's doRequest. getCallback()
 * throws if setCallback was never called, so the callback must be set before execute().
 */
package quanodor

import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

abstract class BaseRepository<Q : BaseRepository.RequestParams, P : BaseRepository.ResponseData> {

    private var request: Q? = null
    private var callback: ResultCallback<P>? = null
    var parser: JsonParser? = null

    fun setRequest(request: Q?) {
        this.request = request
    }

    fun setCallback(caseCallback: ResultCallback<P>) {
        callback = caseCallback
    }

    fun getCallback(): ResultCallback<P> {
        return callback!!
    }

    fun execute() {
        doRequest(request)
    }

    abstract fun doRequest(params: Q?)

    interface RequestParams  {

    }


    interface ResponseData {

    }

    interface ResultCallback<R> {

        fun onSuccess2(result: R)

        fun onSuccessComplete(result: R)

        fun onError2(errorCode: ResultCode)

    }
}
