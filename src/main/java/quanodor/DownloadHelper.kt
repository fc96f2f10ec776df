/*
 * Fetches a community item's zip resource into a local cache path and relays download events to a
 * callback the caller supplies. download checks permission, then hands off to startDownloadTask.
 * That method either reuses an existing file whose hash matches zipFileMd5 or starts
 * ResourceDownloader, keeping its task id so cancelDownload can stop and remove it. The inner
 * listener clamps progress, reports elapsed time and status to StatisticsReporter, and forwards
 * each event through the callback field. That field is read when the event arrives, so a later
 * download call sends an earlier, still-running task's events to the newer callback.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import com.apollo.downloadlibrary.DownloadManager
import com.okdownload.DownloadInfo
import com.belsaren.quanodor.free.CameraApp
import com.belsaren.quanodor.free.community.bean.CommunityContent
import java.io.File

class DownloadHelper {
    /**
     * Replaced on each startDownloadTask call, including its early-exit paths; only this class can
     * assign it.
     */
    var callback: DownloadCallback? = null
        private set
    private val tag = "DownloadHelper"
    /**
     * Holds the id of the most recent task, or -1 when none is tracked; a new download overwrites
     * it, so cancelDownload only reaches the latest task.
     */
    private var downloadTaskId = -1L

    fun download(
        context: Context,
        content: CommunityContent,
        source: String?,
        callback: DownloadCallback?
    ) {
        val hasPermission =
            PermissionChecker.getOrCreateInstance().requestPermission(context, "download_page")
        if (hasPermission) {
            return
        }
        startDownloadTask(context, content, source, callback)
    }

    fun cancelDownload() {
        if (downloadTaskId > 0L) {
            val downloadManager = DownloadManager.getInstance(CameraApp.getApplication())
            downloadManager.stop(downloadTaskId)
            downloadManager.remove(longArrayOf(downloadTaskId))
            // Resetting the id makes a second cancelDownload call do nothing.
            downloadTaskId = -1L
        }
    }

    private fun startDownloadTask(
        context: Context,
        content: CommunityContent,
        source: String?,
        callback: DownloadCallback?
    ) {
        this.callback = callback
        val downloader = ResourceDownloader(context)
        // A missing url or resourceId is reported as an error with no DownloadInfo, so receivers
        // of onError must accept null.
        if (content.momentZipUrl == null || content.resourceId == null) {
            this.callback?.onError(null)
            return
        }

        val url = content.momentZipUrl
        val fileMd5 = content.zipFileMd5
        if (url == null || fileMd5 == null) {
            return
        }

        val resourceType = 700000
        val filePathDir = ResourcePaths.getResourceDirPath(context, resourceType)
        // The name is built from the expected md5 and the resource type, so different zip contents
        // get different cache files.
        val fileName = ResourcePaths.getResourceFileName(fileMd5, resourceType)
        val savePath = filePathDir + File.separator + fileName

        // 校验文件是否存在，md5不匹配则删除后重新下载
        val file = File(savePath)
        if (file.exists()) {
            // A null hash becomes an empty string, which never equals a non-empty zipFileMd5, so
            // an unreadable file is deleted and fetched again.
            val fileHash = ByteEncoder.computeFileHash(file) ?: ""
            // When zipFileMd5 is empty, the existing file is accepted without comparison.
            val needDel = !TextUtils.isEmpty(content.zipFileMd5) && fileHash != content.zipFileMd5
            if (needDel) {
                file.delete()
            } else {
                // On a cache hit, onComplete fires at once with no onStart, no progress events and
                // no statistics report.
                this.callback?.onComplete(file.path)
                return
            }
        }

        // The returned id is kept for cancelDownload.
        downloadTaskId =
            downloader.download(url, fileMd5, resourceType, object : DownloadCallback {
                private var startTime: Long = 0

                override fun onStart() {
                    this@DownloadHelper.callback?.onStart()
                    startTime = System.currentTimeMillis()
                }

                override fun onProgress(progress: Int) {
                    // Progress is clamped to 0..100: for example, -5 is sent as 0 and 130 as 100.
                    if (progress < 0) {
                        this@DownloadHelper.callback?.onProgress(0)
                    } else if (progress > 100) {
                        this@DownloadHelper.callback?.onProgress(100)
                    } else {
                        this@DownloadHelper.callback?.onProgress(progress)
                    }
                }

                override fun onComplete(filePath: String) {
                    // startTime is set in onStart, so the cost is measured from the start event
                    // rather than from the download call.
                    val costTime = System.currentTimeMillis() - startTime
                    StatisticsReporter.reportAssetItem(
                        context,
                        content.dataType,
                        "",
                        costTime,
                        "200",
                        source,
                        null
                    )
                    // A final 100 is sent before onComplete, so listeners see a full bar even if
                    // the last progress event was lower.
                    this@DownloadHelper.callback?.onProgress(100)
                    this@DownloadHelper.callback?.onComplete(filePath)
                }

                override fun onError(downloadInfo: DownloadInfo) {
                    val costTime = System.currentTimeMillis() - startTime
                    // The download's status code is reported as the result, where the success path
                    // reports the fixed "200".
                    StatisticsReporter.reportAssetItem(
                        context,
                        content.dataType, "", costTime, downloadInfo.statusCode.toString(), source, null
                    )
                    this@DownloadHelper.callback?.onError(downloadInfo)
                }
            })
    }
}
