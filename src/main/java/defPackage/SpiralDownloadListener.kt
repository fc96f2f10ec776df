/*
 * Reports the outcome of a spiral download to statistics and leaves the file and install steps to
 * subclasses through two abstract callbacks. Callers fill in startTime, resource and statsTag
 * before the download runs. When resource is null, nothing is tracked.
 */
package defPackage

import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.statistics.StatisticsEvents
import quanodor.DownloadCallback

import java.io.File

abstract class SpiralDownloadListener : DownloadCallback {

    /**
     * Start time in milliseconds that the elapsed time is measured from.
     */
    var startTime = 0L
    var resource: SpiralResource? = null
    var statsTag: String? = null


    abstract fun onFilesReady(backFile: File?, frontFile: File?, zipFile: File?)

    abstract fun onInstalled()


    override fun onSuccess(downloadInfo: DownloadInfo) {
        resource?.let {
            // Whole seconds, truncated; for example, 4500 ms gives 4.
            val time = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            StatisticsEvents.trackFileOperation("spiral_download", it.id, downloadInfo.g, time, statsTag, "ok", "200")
        }
    }

    override fun onError(downloadInfo: DownloadInfo) {
        resource?.let {
            val time = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            StatisticsEvents.trackFileOperation("spiral_download", it.id, downloadInfo.g, time, statsTag, "error", downloadInfo.b.toString())
        }
    }


}
