package quanodor

import com.okdownload.DownloadInfo
import java.io.File

/**
 * Download callback that also reports the start and the finished file.
 */
interface FileCallback : DownloadCallback {

    override fun onStart()

    fun onFileReady(file: File)

    fun onDownloadStart()

    fun onUnzip(name: String)

    fun onDownloadSuccess(downloadInfo: DownloadInfo)

    fun onDownloadError(downloadInfo: DownloadInfo)

    /** The archive is downloaded at this path and is unpacked next. */
    fun onFileReady(filePath: String) = onUnzip(filePath)

    override fun onFail(info: DownloadInfo?) {
        onDownloadError(info ?: DownloadInfo())
    }
}
