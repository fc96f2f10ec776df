/*
 * Downloads a video into a temp folder under the app cache, then copies it to the requested folder
 * and reports to a DownloadCallback. The constructor configures the DownloadManager, and
 * downloadVideo enqueues a request and registers a listener for its id. On success, a coroutine on
 * the IO dispatcher moves the file and then switches to Main to report. Failures arrive as
 * DownloadInfo objects with negative status codes.
 */
package quanodor

import android.app.Application
import android.content.Context
import android.net.Uri
import com.apollo.downloadlibrary.DownloadConfig
import com.apollo.downloadlibrary.DownloadManager
import com.apollo.downloadlibrary.SimpleDownloadListener
import com.okdownload.DownloadInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoDownloader(private val context: Context) {

    init {
        DownloadManager.getInstance(context).init(context.applicationContext as Application)
        val downloadConfig = DownloadConfig()
        // Sets 3 retries, 2 parallel downloads and connect and read timeouts of 20 before any
        // request is enqueued.
        downloadConfig.maxRetryCount = 3
        downloadConfig.maxConcurrentDownloads = 2
        downloadConfig.connectTimeout = 20
        downloadConfig.readTimeout = 20
        DownloadManager.getInstance(context).setConfig(downloadConfig)
    }

    fun downloadVideo(url: String, filePath: String, fileName: String, callback: DownloadCallback) {
        val downloadManager = DownloadManager.getInstance(context)
        val mainUri = Uri.parse(url)
        // An unparsable url makes the Request constructor throw; the caller then gets onFailed
        // with status -3, and nothing is enqueued.
        val request = try {
            DownloadManager.Request(mainUri)
        } catch (e: IllegalArgumentException) {
            val resource = DownloadInfo()
            resource.status = -3
            callback.onFailed(resource)
            return
        }
        val destinationFile = File(filePath, fileName)
        // Each download first lands in cacheDir/downloadVideoTemp under fileName, and
        // destinationFile is written only after success.
        val tempDownloadDir = context.cacheDir.absolutePath + File.separator
        val tempDownloadPath = "${tempDownloadDir}downloadVideoTemp"
        try {
            request.setDestination(tempDownloadPath, fileName)
        } catch (e: java.lang.Exception) {
            return
        }
        request.setNotificationVisibility(2)
        request.setAllowedNetworkTypes(-1)
        // A negative id means enqueue failed; onFailed gets status -6, and no listener is
        // registered.
        val downloadId = downloadManager.enqueue(request)
        if (downloadId < 0L) {
            val downloadInfo = DownloadInfo()
            downloadInfo.status = -6
            callback.onFailed(downloadInfo)
        } else {
            downloadManager.registerListener(downloadId, object : SimpleDownloadListener() {
                private var lastProgress: Long? = 0L

                override fun onProgress(info: DownloadInfo?) {
                    super.onProgress(info)
                    if (info != null) {
                        // Percent is currentBytes / totalBytes * 100 in Double, truncated by
                        // toInt: 50 of 200 bytes gives 25. With totalBytes 0 the result is
                        // Infinity or NaN, which toInt turns into Int.MAX_VALUE or 0.
                        val current = info.currentBytes.toDouble() / info.totalBytes * 100
                        callback.onProgress(current.toInt())
                    }
                }

                override fun onSuccess(info: DownloadInfo?) {
                    super.onSuccess(info)
                    downloadManager.unregisterListener(downloadId)
                    if (info != null) {
                        // A success without a file path is reported as a failure with status -2.
                        if (info.filePath == null) {
                            val downloadInfo = DownloadInfo()
                            downloadInfo.status = -2
                            callback.onFailed(downloadInfo)
                        } else {
                            // move the finished file out of the temp folder, then report on the main thread
                            MainScope().launch(Dispatchers.IO) {
                                try {
                                    // Overwrite true replaces an existing destination file, and
                                    // the temp file is deleted only after the copy succeeds.
                                    File(info.filePath).copyTo(destinationFile, true)
                                    File(info.filePath).delete()
                                    withContext(Dispatchers.Main) {
                                        callback.onFileSaved(destinationFile.absolutePath)
                                        callback.onSuccess(info)
                                    }
                                } catch (e: Exception) {
                                    withContext(Dispatchers.Main) {
                                        val downloadInfo = DownloadInfo()
                                        downloadInfo.status = -7
                                        callback.onFailed(downloadInfo)
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onStart(progress: Long) {
                    super.onStart(progress)
                    callback.onStart(progress)
                    callback.onDownloadBegin()
                }

                // A null info still unregisters the listener but sends no callback.
                override fun onFailed(info: DownloadInfo?) {
                    super.onFailed(info)
                    info?.apply {
                        callback.onFailed(info)
                    }
                    downloadManager.unregisterListener(downloadId)
                }

                // A pause counts as a failure: the caller gets onFailed and the download is
                // removed, while the listener stays registered.
                override fun onPaused(info: DownloadInfo?) {
                    super.onPaused(info)
                    info?.let { downloadInfo ->
                        callback.onFailed(downloadInfo)
                        downloadManager.remove(true, longArrayOf(downloadInfo.id))
                    }
                }
            })
        }
    }

    companion object
}
