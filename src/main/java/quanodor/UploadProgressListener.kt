/*
 * Callback that receives the running count of bytes written and the total size.
 */
package quanodor

interface UploadProgressListener {
    fun onProgress(uniqueId: String, written: Long, total: Long)
}
