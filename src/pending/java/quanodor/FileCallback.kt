package quanodor

import java.io.File

/**
 * Download callback that also reports the start and the finished file.
 */
interface FileCallback : DownloadCallback {

    fun onStart()

    fun onFileReady(file: File)
}
