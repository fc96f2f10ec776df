/*
 * Starts a file download for one material and passes its lifecycle events to a DownloadCallback.
 * Each instance first configures the loader returned by e.a(context). download turns the URL into
 * a request, sets the target folder and file name from StoreCommonUtil by material id and type,
 * and enqueues it. It then registers a ResourceDownloadCallback under the returned task id. That
 * callback forwards progress, percent, error and saved-path events to the caller.
 */
package quanodor

import android.app.Application
import android.content.Context
import android.net.Uri
import com.apollo.downloadlibrary.e
import com.apollo.downloadlibrary.f
import com.apollo.downloadlibrary.o_2
import com.okdownload.DownloadInfo

class ResourceDownloader(private val context: Context) {

    /**
     * Runs once per instance, before any download, so every new ResourceDownloader applies this
     * loader configuration again.
     */
    init {
        e.a(context).a(context.applicationContext as Application)
        val downloadBuilder = f()
        downloadBuilder.b = 3
        downloadBuilder.a = 2
        downloadBuilder.c = 20
        downloadBuilder.d = 20
        e.a(context).a(downloadBuilder)
    }

    /**
     * 下载文件
     * @param url
     * @param callback
     */
    fun download(url: String, materialId: String, type: Int, callback: DownloadCallback): Long {
        val loader = e.a(context)

        val uri = Uri.parse(url)
        val request: e.c_2
        try {
            // If the request constructor rejects the URL with IllegalArgumentException, the
            // callback gets an info with a = -3 and -1 is returned, so no task exists.
            request = e.c_2(uri)
        } catch (ex: IllegalArgumentException) {
            val info = DownloadInfo()
            info.a = -3
            callback.onError(info)
            return -1
        }

        val resourcePath: String = StoreCommonUtil.getDownloadFilePath(context, type)
        val fileName: String = StoreCommonUtil.getDownloadFileName(materialId, type)
        // If setting the target folder or file name throws, -1 is returned before anything is
        // enqueued.
        try {
            request.a(resourcePath, fileName)
        } catch (e: Exception) {
            return -1
        }
        request.a(2)
        request.b(-1)

        val taskId = loader.a(request)
        // A negative task id means the loader did not accept the request: the caller gets a = -6
        // and -1.
        if (taskId < 0) {
            val info = DownloadInfo()
            info.a = -6
            callback.onError(info)
            return -1
        }
        loader.a(taskId, ResourceDownloadCallback(callback, loader, taskId))
        return taskId
    }

    companion object

    private class ResourceDownloadCallback constructor(private val callback: DownloadCallback, private val downloadManager: e, private val taskId: Long)
        : o_2() {
        private var downloadedBytes: Long? = 0L

        override fun b(bytes: Long) {
            super.b(bytes)
            callback.onProgressBytes(bytes)
            callback.onProgressUpdated()
        }

        override fun e(info: DownloadInfo?) {
            super.e(info)
            info?.let { callback.onError(info) }
            downloadManager.b(taskId)
        }

        override fun f(info: DownloadInfo?) {
            super.f(info)
            if (info != null) {
                callback.onError(info)
                downloadManager.a(true, info.c)
            }
        }

        override fun a(info: DownloadInfo?) {
            super.a(info)
            // f is converted to Double so the division keeps its fraction: for example, f 50 over
            // g 200 gives 25.
            info?.let { callback.onPercent(((info.f.toDouble()) / info.g * 100).toInt()) }
        }

        override fun b(info: DownloadInfo?) {
            super.b(info)
            // The loader is called with the task id before the result is checked. A null e becomes
            // an error with a = -2; otherwise onSaved gets e and then onSuccess gets the whole
            // info.
            downloadManager.b(taskId)
            info?.let { t: DownloadInfo ->
                if (t.e == null) {
                    val info = DownloadInfo()
                    info.a = -2
                    callback.onError(info)
                } else {
                    callback.onSaved(t.e)
                    callback.onSuccess(t)
                }
            }
        }
    }
}
