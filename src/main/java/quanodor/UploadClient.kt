/*
 * Sends JSON requests and multipart file uploads to a server and turns the server's JSON envelope
 * into a result or an UploadException. postJson builds a body from the optional base info and the
 * caller's data, encodes it into the tuctucaremac value and a signed Cookie, and sends it through
 * HttpTaskManager. It then hands the envelope's data field to the caller's parser. uploadFile
 * posts one file with OkHttp and reports progress through UploadRequestBody. It registers its Call
 * in activeCalls so that cancelUploads can cancel it from another thread.
 */
package quanodor

import android.util.ArrayMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import okhttp3.Call

object UploadClient {
    /**
     * Keyed by uniqueId, an underscore and the file path, and every access synchronizes on the map
     * itself, because uploadFile adds and removes entries while cancelUploads iterates them.
     */
    private val activeCalls = HashMap<String, Call>()

    /**
     * When this is null or returns null, requests go without base_info.
     */
    @JvmStatic
    var baseInfoProvider: (() -> JSONObject?)? = null
    /**
     * Returns the Cookie value for a given string; postJson then sends no Cookie, while uploadFile
     * fails with must login.
     */
    @JvmStatic
    var cookieSigner: ((String) -> String?)? = null

    @JvmStatic
    @Throws(UploadException::class)
    fun <T> postJson(url: String, requestDataFill: (JSONObject) -> Unit, responseParser: (Any) -> T?): T {
        if (!ObjectUtils.isNetworkConnected(AppContext.getContext())) {
            throw UploadException(-992, "net not connect .")
        }

        val requestJson = JSONObject()
        // base_info is put before requestDataFill runs, so the caller's filler can read or replace
        // it.
        baseInfoProvider?.invoke()?.let { requestJson.put("base_info", it) }
        requestDataFill(requestJson)

        // This one encoded value is both signed into the Cookie and appended to the URL, while the
        // raw JSON text goes as the request body.
        val seqValue = ByteEncoder.encode((requestJson.toString()).toByteArray())
        val headers = ArrayMap<String, String>()
        cookieSigner?.invoke("tuctucaremac=$seqValue")?.let {
            headers["Cookie"] = it
        }

        val requestUrl = "$url?tuctucaremac=$seqValue"
        val result = try {
            System.currentTimeMillis()
            val taskManager: HttpTaskManager = HttpTaskManager.getInstance()
            // Only IllegalArgumentException is remapped, to -998; a null result becomes -996, and
            // other exceptions from requestSync propagate unchanged.
            taskManager.requestSync(requestUrl, requestJson.toString().toByteArray(), 1, headers)
                ?: throw UploadException(-996, "exception on requestSync get null")
        } catch (e: IllegalArgumentException) {
            throw UploadException(-998, "exception on requestSync: ${e.message}")
        }

        // Any status other than 200 fails with the status as message, e.g. 404 gives
        // UploadException(-993, "404").
        if (result.statusCode != 200) {
            throw UploadException(-993, result.statusCode.toString())
        }

        val responseStr: String = try {
            val dataRawBytes = result.rawBytes ?: throw UploadException(-997, "dataRawBytes is null")
            String(dataRawBytes, Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            throw UploadException(-995, "exception on convert response stream to utf-8 string")
        }

        try {
            val rootJSON = JSONObject(responseStr)
            // The envelope's code must be exactly 1; a missing code reads as 0 and fails as
            // UploadException(0, message).
            val code = rootJSON.optInt("code")
            val sessionId = rootJSON.optString("logId")
            if (code != 1) {
                val msg = rootJSON.optString("message")
                throw UploadException(code, msg)
            }
            // opt returns null only for a missing key, which becomes -994; a JSON null arrives as
            // JSONObject.NULL and is passed to the parser.
            val data = rootJSON.opt("data") ?: throw UploadException(-994, "return data not contains data")
            // Only an object payload gets the envelope's logId copied in as session_id; arrays and
            // plain values pass through as they are.
            if (data is JSONObject) {
                data.put("session_id", sessionId)
            }
            // A null from the parser is a failure, so the returned T is never null.
            return responseParser(data) ?: throw UploadException(-994, "return parse result is null")
        } catch (e: JSONException) {
            throw UploadException(-995, "exception on parse response json")
        }
    }

    @JvmStatic
    @Throws(UploadException::class)
    fun uploadFile(uniqueId: String, url: String, filePath: String, type: String, listener: UploadProgressListener?): String {
        if (filePath.isBlank()) {
            throw UploadException("filePath illegal ")
        }

        val file = File(filePath)
        if (!file.exists()) {
            throw UploadException("file not exist ")
        }
        if (!file.isFile) {
            throw UploadException("filePath is not File ")
        }

        if (!ObjectUtils.isNetworkConnected(AppContext.getContext())) {
            throw UploadException(-992, "net not connect .")
        }

        // The type comes from the path's ending, compared case-sensitively; e.g. photo.PNG or
        // clip.gif fall through to image/jpeg.
        val mediaType = if (filePath.endsWith(".zip")) {
            "application/zip"
        } else if (filePath.endsWith(".mp4")) {
            "video/mpeg4"
        } else if (filePath.endsWith(".png")) {
            "image/png"
        } else if (filePath.endsWith(".jpg")) {
            "image/jpeg"
        } else if (filePath.endsWith(".webp")) {
            "image/webp"
        } else {
            "image/jpeg"
        }

        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("packageName", AppContext.getContext().packageName)
            .addFormDataPart("type", type)
            .addFormDataPart("files", file.name, RequestBody.create(MediaType.parse(mediaType), file))
            .build()

        var cookie: String? = null
        // The signed string is packageName=<package>&type=<type>, the same values as the first two
        // form fields, and it is signed before any request is sent.
        val sb = StringBuilder().append("packageName=").append(AppContext.getContext().packageName)

        sb.append("&type=")
        sb.append(type)
        cookie = cookieSigner?.invoke(sb.toString())
        if (cookie == null) {
            throw UploadException("must login")
        }

        // The listener receives filePath as its first argument, with the running and total byte
        // counts.
        val uploadBody = UploadRequestBody(requestBody) { written, total ->
            listener?.onProgress(filePath, written, total)
        }

        val request = Request.Builder()
            .url(url)
            .post(uploadBody)
            .addHeader("Cookie", cookie)
            .build()

        // A new client is built for each upload, so uploads share no connection pool.
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        val call = client.newCall(request)
        try {
            // The call is registered before execute so that cancelUploads can reach it while it
            // blocks; a second upload of the same file under the same id replaces the entry.
            synchronized(activeCalls) { activeCalls[uniqueId + "_" + filePath] = call }
            // A report of 0 of 0 marks the start before any bytes are written.
            listener?.onProgress(filePath, 0, 0)

            val response = call.execute()

            if (response.isSuccessful) {
                val responseBody = response.body() ?: throw UploadException(-993, "${response.code()}")
                val inputStream: InputStream = WrappedInputStream(responseBody.byteStream())
                // The body is unzipped only when ResponseUtils reports it as gzipped.
                val stream: InputStream = if (ResponseUtils.isGzipped(response)) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }

                val dataRawBytes = StreamUtils.readBytes(stream) ?: throw UploadException(-997, "responseBody is null")
                val responseStr = String(dataRawBytes, Charsets.UTF_8)
                val rootJSON = JSONObject(responseStr)
                val code = rootJSON.optInt("code")
                val sessionId = rootJSON.optLong("logId")
                // On code 1 the data field is returned as a string, empty if missing; any other
                // code carries the server message.
                return if (code == 1) {
                    rootJSON.optString("data")
                } else {
                    val msg = rootJSON.optString("message")
                    throw UploadException(code, msg)
                }
            } else {
                throw UploadException(-993, "${response.code()}")
            }

        } catch (e: Exception) {
            // Every failure in the block, including the server-code, HTTP-status and cancellation
            // errors above, is replaced by this one generic UploadException.
            throw UploadException("upload exception")
        } finally {
            // The call is unregistered on every exit, whether it succeeded, failed or was
            // cancelled.
            synchronized(activeCalls) { activeCalls.remove(uniqueId + "_" + filePath) }
        }
    }

    @JvmStatic
    fun cancelUploads(uniqueId: String) {
        try {
            synchronized(activeCalls) {
                for ((key, value) in activeCalls) {
                    // Matching is by prefix, so id "a" also matches the key "ab_/x.jpg".
                    if (key.startsWith(uniqueId)) {
                        // Cancelling makes the blocked execute in uploadFile fail; the entry is
                        // removed by uploadFile's finally, not here.
                        value.cancel()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
