package quanodor

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Uploads a batch of files (MaterialUploader): each file is its own multipart request to the
 * provider's upload URL, with the provider's fields and the file as part "file", at most
 * parallelCount at a time; a file that fails is tried again autoRetryCount times. When every file
 * is up, the finish request (the provider's finish fields as the JSON body) closes the batch, and
 * onFinished follows. A file that still fails pauses the batch: onFileError for it, then onError
 * once the running files are done; retry() sends the failed files (or the finish) again and
 * cancel() drops the batch (a batch with files already up is closed with its finish status not
 * OK). The server answers in the app's envelope (code 1 = OK). Callbacks come on the main thread.
 */
class FileUploader(
    private val files: List<String>,
    private val provider: ParamProvider,
    private val callback: UploadCallback,
    parallelCount: Int,
    private val autoRetryCount: Int,
    private val sendFinish: Boolean,
) {

    interface ParamProvider {
        fun getUploadUrl(): String
        fun getFinishUrl(): String
        fun fillFileParams(index: Int, params: MutableMap<String, String>)
        fun fillFinishParams(isOK: Boolean, params: MutableMap<String, String>)
        fun getMediaType(index: Int): MediaType?
    }

    interface UploadCallback {
        fun onFinished()
        fun onProgress(index: Int)
        fun onFileError(index: Int, errorCode: Int, errorMsg: String?)
        fun onError(errorCode: Int, errorMsg: String?)
    }

    private val executor: ExecutorService = Executors.newFixedThreadPool(parallelCount.coerceAtLeast(1))
    private val main = Handler(Looper.getMainLooper())
    private val uploaded = BooleanArray(files.size)
    private val calls = HashSet<Call>()
    private var inFlight = 0
    private var lastError: Pair<Int, String?>? = null

    @Volatile
    private var cancelled = false

    /** From start() until the batch is finished or cancelled; a paused batch still runs. */
    @Volatile
    var isRunning = false
        private set

    fun start() {
        isRunning = true
        sendPending()
    }

    fun retry() {
        if (isRunning && !cancelled) sendPending()
    }

    fun cancel() {
        cancelled = true
        val closeBatch = sendFinish && isRunning && uploaded.any { it }
        isRunning = false
        synchronized(calls) {
            calls.forEach { it.cancel() }
            calls.clear()
        }
        if (closeBatch) executor.execute { post(provider.getFinishUrl(), finishBody(false)) }
        executor.shutdown()
    }

    @Synchronized
    private fun sendPending() {
        if (inFlight > 0) return
        lastError = null
        val pending = files.indices.filter { !uploaded[it] }
        if (pending.isEmpty()) {
            executor.execute { finish() }
            return
        }
        inFlight = pending.size
        pending.forEach { index -> executor.execute { upload(index) } }
    }

    private fun upload(index: Int) {
        var result = Pair(ApiCallback.ERROR_IO, null as String?)
        for (attempt in 0..autoRetryCount) {
            if (cancelled) return
            result = try {
                val params = LinkedHashMap<String, String>()
                provider.fillFileParams(index, params)
                val form = MultipartBody.Builder().setType(MultipartBody.FORM)
                params.forEach { (key, value) -> form.addFormDataPart(key, value) }
                val file = File(files[index])
                form.addFormDataPart("file", file.name,
                    RequestBody.create(provider.getMediaType(index) ?: MediaType.parse("image/jpeg"), file))
                post(provider.getUploadUrl(), form.build())
            } catch (e: Exception) {
                Pair(ApiCallback.ERROR_IO, e.message)
            }
            if (result.first == 1) break
        }
        if (cancelled) return
        val ok = result.first == 1
        if (ok) {
            uploaded[index] = true
            main.post { if (!cancelled) callback.onProgress(index) }
        } else {
            lastError = result
            main.post { if (!cancelled) callback.onFileError(index, result.first, result.second) }
        }
        val roundDone = synchronized(this) { --inFlight == 0 }
        if (!roundDone) return
        val error = lastError
        if (error == null) finish() else main.post { if (!cancelled) callback.onError(error.first, error.second) }
    }

    private fun finish() {
        if (cancelled) return
        val result = if (sendFinish) post(provider.getFinishUrl(), finishBody(true)) else Pair(1, null)
        if (cancelled) return
        if (result.first == 1) {
            isRunning = false
            executor.shutdown()
            main.post { if (!cancelled) callback.onFinished() }
        } else {
            main.post { if (!cancelled) callback.onError(result.first, result.second) }
        }
    }

    private fun finishBody(isOK: Boolean): RequestBody {
        val params = LinkedHashMap<String, String>()
        provider.fillFinishParams(isOK, params)
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONObject(params as Map<*, *>).toString())
    }

    /** Posts the body and answers the envelope's code and message (an ApiCallback error code when there is none). */
    private fun post(url: String, body: RequestBody): Pair<Int, String?> {
        val call = CLIENT.newCall(Request.Builder().url(url).post(body).build())
        synchronized(calls) { calls.add(call) }
        return try {
            call.execute().use { response ->
                val text = response.body()?.string()
                if (response.code() != 200 || text == null) {
                    Pair(ApiCallback.ERROR_HTTP, response.code().toString())
                } else {
                    val root = JSONObject(text)
                    Pair(root.optInt("code"), root.optString("message"))
                }
            }
        } catch (e: org.json.JSONException) {
            Pair(ApiCallback.ERROR_PARSE, e.message)
        } catch (e: java.io.IOException) {
            Pair(ApiCallback.ERROR_IO, e.message)
        } finally {
            synchronized(calls) { calls.remove(call) }
        }
    }

    companion object {
        private val CLIENT = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
    }
}
