/*
 * Base for listeners passed to FrameManager.downloadFrame. It reports each finished or failed
 * frame download as a statistics event and leaves subclasses to handle the unpacked files.
 * startTime and zipUrl should be set before the download ends so that the event carries the
 * elapsed time and URL.
 */
package defPackage

import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.statistics.StatisticsEvents
import quanodor.DownloadCallback
import java.io.File

abstract class FrameDownloadListener : DownloadCallback {

    /**
     * FrameManager fills this before the download starts; while it is null, neither callback sends
     * an event.
     */
    var frame: PhotoFrame? = null

    var startTime = 0L
    var zipUrl: String? = null
    abstract fun onExtracted(configFile: File, frameFile: File)
    abstract fun onExtractFailed()

    override fun onSuccess(downloadInfo: DownloadInfo) {
        frame?.let {
            // Whole seconds, truncated: a download that took 2,900 ms reports 2.
            val dfTime = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            StatisticsEvents.trackFileOperation("frame_download", it.frameId.toString(),
                    downloadInfo.fileSize, dfTime, zipUrl, "ok", "200")
        }
    }

    override fun onError(downloadInfo: DownloadInfo) {
        frame?.let {
            val dfTime = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            StatisticsEvents.trackFileOperation("frame_download", it.frameId.toString(),
                    downloadInfo.fileSize, dfTime, zipUrl, "error", downloadInfo.errorCode.toString())
        }
    }

}
