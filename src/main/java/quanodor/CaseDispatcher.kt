/*
 * Runs repository work on a cached thread pool and delivers the results on the thread whose Looper
 * the dispatcher was built on. execute gives a repository the request, a bridge callback and a
 * parser, then submits it to the pool. The repository runs on a pool thread and reports to the
 * bridge. The bridge wraps each outcome in a Runnable and posts it to mainHandler, so the caller's
 * callback runs on that Looper. The singleton shares one pool and one handler across all callers.
 */
package quanodor

import android.os.Handler
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

class CaseDispatcher private constructor() {
    /**
     * The no-argument Handler binds to the current thread's Looper. Deliveries therefore go to
     * whichever thread first calls getInstance, and that thread must have a Looper.
     */
    private val mainHandler = Handler()
    /**
     * A cached pool creates threads on demand and reuses idle ones, so a submitted task never
     * waits for a free worker.
     */
    private val executor: ThreadPoolExecutor? = Executors.newCachedThreadPool() as ThreadPoolExecutor

    companion object {
        private var instance: CaseDispatcher? = null

        @JvmStatic
        fun getInstance(): CaseDispatcher {
            if (instance == null) {
                synchronized(CaseDispatcher::class.java) {
                    if (instance == null) {
                        instance = CaseDispatcher()
                    }
                }
            }
            return instance!!
        }
    }

    fun <Q : BaseRepository.RequestParams, P : BaseRepository.ResponseData> execute(
        repository: BaseRepository<Q, P>?,
        value: Q,
        parser: JsonParser?,
        caseCallback: BaseRepository.ResultCallback<P>
    ) {
        // Request, callback and parser are set before the task is submitted, because the
        // repository reads them on a pool thread once execute runs. With a null repository a task
        // is still submitted, and its run does nothing.
        repository?.setRequest(value)
        repository?.setCallback(CaseCallbackBridge(this, caseCallback))
        repository?.parser = parser
        executor?.execute(ExecuteTask(repository))
    }

    fun <P : BaseRepository.ResponseData> postSecondaryResponse(
        response: P,
        callback: BaseRepository.ResultCallback<P>?
    ) {
        mainHandler.post(ResponseNotifier(callback, response))
    }

    fun <P : BaseRepository.ResponseData> postPrimaryResponse(
        response: P,
        callback: BaseRepository.ResultCallback<P>?
    ) {
        mainHandler.post(SuccessNotifier(callback, response))
    }

    fun <P : BaseRepository.ResponseData> postError(
        errorCode: ResultCode,
        callback: BaseRepository.ResultCallback<P>?
    ) {
        mainHandler.post(ErrorNotifier(callback, errorCode))
    }

    /**
     * Adapts repository results for the caller. onSuccess2 goes through SuccessNotifier,
     * onSuccessComplete through ResponseNotifier and onError2 through ErrorNotifier. Each is
     * posted to the handler rather than called on the worker thread.
     */
    class CaseCallbackBridge<P : BaseRepository.ResponseData>(
        private val handler: CaseDispatcher,
        private val callback: BaseRepository.ResultCallback<P>?
    ) : BaseRepository.ResultCallback<P> {

        override fun onSuccess2(response: P) {
            handler.postPrimaryResponse(response, callback)
        }

        override fun onSuccessComplete(response: P) {
            handler.postSecondaryResponse(response, callback)
        }

        override fun onError2(errorCode: ResultCode) {
            handler.postError<P>(errorCode, callback)
        }
    }

    class ExecuteTask(private val repository: BaseRepository<*, *>?) : Runnable {

        override fun run() {
            repository?.execute()
        }
    }

    class SuccessNotifier<P : BaseRepository.ResponseData>(
        private val callback: BaseRepository.ResultCallback<P>?,
        private val response: P
    ) : Runnable {

        override fun run() {
            callback?.onSuccess2(response)
        }
    }

    class ErrorNotifier<P : BaseRepository.ResponseData>(
        private val callback: BaseRepository.ResultCallback<P>?,
        private val errorCode: ResultCode
    ) : Runnable {

        override fun run() {
            callback?.onError2(errorCode)
        }
    }

    class ResponseNotifier<P : BaseRepository.ResponseData>(
        private val callback: BaseRepository.ResultCallback<P>?,
        private val response: P
    ) : Runnable {

        override fun run() {
            callback?.onSuccessComplete(response)
        }
    }
}
