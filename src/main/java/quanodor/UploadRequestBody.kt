/*
 * Wraps a multipart body so that writing it reports upload progress. Type and length come from the
 * wrapped body. writeTo routes the bytes through a forwarding sink. That sink adds each chunk's
 * size to bytesWritten and calls progressCallback with the running count and the total before
 * passing the chunk on.
 */
package quanodor

import java.io.IOException
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

class UploadRequestBody(
    private val requestBody: MultipartBody,
    private val progressCallback: ((Long, Long) -> Unit)?
) : RequestBody() {

    private var bytesWritten = 0L

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val totalBytes = contentLength()
        // Counts the bytes passing through and reports progress before forwarding them
        val countingSink = Okio.buffer(object : ForwardingSink(sink) {
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                bytesWritten += byteCount
                progressCallback?.invoke(bytesWritten, totalBytes)
                super.write(source, byteCount)
            }
        })

        requestBody.writeTo(countingSink)
        // The flush pushes the wrapper's buffered tail into the real sink; without it the last
        // bytes could stay unsent.
        countingSink.flush()
    }
}
