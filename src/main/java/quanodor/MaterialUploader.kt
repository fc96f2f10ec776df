/*
 * Uploads a batch of image files as materials, one batch at a time, through the shared instance.
 * upload() refuses the call while a batch is active, then builds form parameters and a sequence
 * id. A background task shrinks any image larger than 2048 pixels on a side into a temp file, and
 * its continuation hands the resulting paths to a FileUploader whose callbacks relay progress and
 * results to the caller. The cancelled and preparing flags coordinate cancel() with these
 * background steps. Temp files are deleted after finishing, after a failed preparation or on
 * cancel, and the counters feed UploadAnalytics reports.
 */
package quanodor

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.text.TextUtils
import bolts.Task
import com.fennomex.camera.lite.utils.BitmapFileUtils
import com.fennomex.camera.lite.utils.FileUtils2
import okhttp3.MediaType
import quanodor.AppContext as XalContext
import java.io.File
import java.util.Locale

/**
 * All per-batch state lives in instance fields, so the single instance from getInstance() handles
 * one batch at a time.
 */
class MaterialUploader {

    /**
     * The lock is on the instance, the same lock used by the start block in the continuation and
     * by cancel(), so the busy check and flag changes cannot interleave with them.
     */
    @Synchronized
    fun upload(
        primaryTagId: Long,
        secondaryTagId: Long,
        subjectId: Long,
        groupId: String?,
        filePaths: List<String>,
        callback: FileUploader.UploadCallback,
    ): Boolean {
        // A job already set, or a batch still being prepared, blocks a new upload. After onError
        // the job stays set, so new uploads are refused until cancel() clears it.
        if (uploadJob != null || preparing) return false
        cancelled = false
        running = true
        // Forgets temp files from an earlier batch, so that removeFiles() later deletes only files
        // created for this one.
        cropperFilePaths.clear()

        // Without account info no sequence id can be built, so the call is refused before
        // preparing is set.
        val accountInfo = AccountUtils.getAccountInfo(XalContext.getApplicationContext()) ?: return false
        preparing = true
        val startTime = SystemClock.elapsedRealtime()
        retryCount = 0
        uploadDuration = 0
        // tryCount is the number of files requested, and it is reported to analytics as a string.
        tryCount = filePaths.size
        totalImageSize = 0
        // The id joins the account id, the next counter value from FeedSharePrefs and the current
        // time in milliseconds with hyphens; the same id goes in the upload and finish requests
        // and in the reports.
        sequenceId = getNextSequenceId(accountInfo)

        val parameters = mutableMapOf<String, String>()
        parameters["package_name"] = XalContext.getApplicationContext().packageName
        parameters["sequence_id"] = sequenceId!!
        // Tag and subject ids are sent only when positive, so zero or a negative value leaves the
        // field out.
        if (primaryTagId > 0) {
            parameters["primary_classify_id"] = primaryTagId.toString()
        }
        if (secondaryTagId > 0) {
            parameters["second_classify_id"] = secondaryTagId.toString()
        }
        if (subjectId > 0) {
            parameters["subject_id"] = subjectId.toString()
        }
        if (!TextUtils.isEmpty(groupId)) {
            parameters["user_tag"] = groupId!!
        }

        // Every file starts as image/jpeg; preparation switches an entry to image/png only when it
        // re-encodes a PNG.
        val fileMediaTypes = arrayOfNulls<MediaType>(filePaths.size)
        for (i in filePaths.indices) {
            fileMediaTypes[i] = MediaType.parse("image/jpeg")!!
        }
        val maxConcurrentOperationCount = CutConfig.getParallelCount()

        Task.call<MutableList<String>>(
            {
                val result = ArrayList<String>(filePaths.size)
                val bmpFactoryOptions = BitmapFactory.Options()
                for (j in filePaths.indices) {
                    // Cancellation is checked before each file, and the partial list is returned;
                    // the continuation then sees cancelled and stops.
                    if (cancelled) return@call result
                    val filePath = filePaths[j]
                    // A bounds-only decode fills outWidth, outHeight and outMimeType without
                    // allocating pixels.
                    bmpFactoryOptions.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(filePath, bmpFactoryOptions)
                    val width = bmpFactoryOptions.outWidth
                    val height = bmpFactoryOptions.outHeight
                    // Images within 2048 on both sides are uploaded as they are and are not added
                    // to cropperFilePaths, so the user's own file is never deleted.
                    if (width <= 2048 && height <= 2048) {
                        result.add(filePath)
                        totalImageSize += File(filePath).length()
                    } else {
                        val oriBitmap = BitmapFactory.decodeFile(filePath)
                        val bitmap = BitmapFileUtils.adjust(oriBitmap, filePath, true)
                        val bitmapWidth = bitmap.width
                        val bitmapHeight = bitmap.height
                        val max = 2048
                        val newWidth: Int
                        val newHeight: Int
                        // The longer side of the adjusted bitmap becomes 2048 and the other side
                        // is scaled with rounding, so 4000x3000 gives 2048 by (2048*3000/4000+0.5)
                        // = 1536; the max(..., 1) keeps a very thin image from getting a zero
                        // side.
                        if (bitmapWidth > bitmapHeight) {
                            newWidth = max
                            newHeight = Math.max((max.toDouble() * bitmapHeight * 1.0 / bitmapWidth + 0.5).toInt(), 1)
                        } else {
                            newHeight = max
                            newWidth = Math.max((max.toDouble() * bitmapWidth * 1.0 / bitmapHeight + 0.5).toInt(), 1)
                        }
                        val newBitmap = Bitmap.createScaledBitmap(
                            bitmap,
                            newWidth,
                            newHeight,
                            true
                        )
                        // createScaledBitmap can return the same bitmap, so the source is recycled
                        // only when a new one was made.
                        if (newBitmap != bitmap) {
                            bitmap.recycle()
                        }
                        val appContext = XalContext.getApplicationContext()
                        // The mime type comes from the bounds decode: PNG sources stay PNG, and
                        // everything else is re-encoded as JPEG, both at quality 90.
                        val isPng = bmpFactoryOptions.outMimeType?.lowercase(Locale.getDefault())?.endsWith("png") == true
                        val compressedPath = FileUtils2.createTempPath(appContext, if (isPng) ".png" else ".jpg")
                        if (isPng) {
                            BitmapSaver.save(newBitmap, compressedPath, 90)
                            fileMediaTypes[j] = MediaType.parse("image/png")!!
                        } else {
                            BitmapSaver.saveTo(
                                appContext,
                                newBitmap,
                                compressedPath,
                                90
                            )
                        }
                        newBitmap.recycle()
                        totalImageSize += File(compressedPath).length()
                        result.add(compressedPath)
                        cropperFilePaths.add(compressedPath)
                    }
                }
                result
            }, Task.BACKGROUND_EXECUTOR
        ).continueWith({ task ->
            if (cancelled) {
                preparing = false
                return@continueWith
            }
            val error = task.error
            if (error != null) {
                running = false
                preparing = false
                removeFiles()
                // A preparation failure reaches the caller on the UI thread with code -998, after
                // the temp files are removed.
                Task.call({ callback.onError(-998, "Exception prepare send files: ${error.message}") }, Task.UI_THREAD_EXECUTOR)
                return@continueWith
            }

            val newPaths = task.result

            val uploader = FileUploader(
                newPaths,
                object : FileUploader.ParamProvider {
                    override fun getUploadUrl(): String {
                        return getUrl("cut/v2/material/upload")
                    }

                    override fun getFinishUrl(): String {
                        return getUrl("cut/v2/material/finish")
                    }

                    // Each file request carries the shared parameters plus its MD5 as file_sign,
                    // and a missing hash throws.
                    override fun fillFileParams(index: Int, params: MutableMap<String, String>) {
                        // calculate MD5
                        val md5 = FileHashUtils.calculateMd5(File(newPaths[index]))
                        if (md5 == null) {
                            throw Exception(newPaths[index] + " fileMD5 == null")
                        }
                        params.putAll(parameters)
                        params["file_sign"] = md5
                    }

                    override fun fillFinishParams(isOK: Boolean, params: MutableMap<String, String>) {
                        params["sequence_id"] = sequenceId!!
                        // The finish request reports success as status 1 and failure as 0.
                        params["status"] = if (isOK) "1" else "0"
                    }

                    override fun getMediaType(index: Int): MediaType? {
                        return fileMediaTypes[index]
                    }
                },
                object : FileUploader.UploadCallback {

                    // Temp files are deleted in the background and uploadJob is cleared, so the
                    // next upload() is accepted.
                    override fun onFinished() {
                        Task.call(
                            {
                                removeFiles()
                                null
                            }, Task.BACKGROUND_EXECUTOR

                        )
                        callback.onFinished()

                        uploadJob = null
                        // The duration is in whole seconds since upload() was called; a value of
                        // 1800000 or more skips the report.
                        uploadDuration = ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt()
                        if (uploadDuration >= 1800000L) {
                            return
                        }
                        // Success is reported with code "0" and an empty reason.
                        UploadAnalytics.LOGGER.reportUploadResult(
                            sequenceId!!,
                            "0",
                            "",
                            retryCount,
                            uploadDuration,
                            totalImageSize.toInt(),
                            "" + tryCount
                        )
                    }

                    override fun onProgress(index: Int) {
                        callback.onProgress(index)
                    }

                    override fun onFileError(index: Int, errorCode: Int, errorMsg: String?) {
                        callback.onFileError(index, errorCode, errorMsg)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        callback.onError(errorCode, errorMsg)
                        uploadDuration = ((SystemClock.elapsedRealtime() - startTime) / 1000).toInt()
                        // The error is kept so that cancel() reports it instead of the
                        // user-cancelled code.
                        internalErrorCode = errorCode
                        internalErrorMsg = errorMsg ?: ""
                    }
                },
                maxConcurrentOperationCount,
                1,
                true
            )
            // The job is stored before it starts, so cancel() can reach it. It starts under the
            // lock only when cancelled is false, so a cancel that lands between preparation and
            // this point stops it from starting.
            uploadJob = uploader
            synchronized(this) {
                preparing = false
                if (!cancelled) {
                    uploadJob?.start()
                }
            }
        }
        )
        // True only means the batch was accepted; preparation and upload continue asynchronously.
        return true
    }

    fun cancel() {
        synchronized(this) {
            // Setting cancelled stops the preparation loop and its continuation; the job, if
            // created, is cancelled and cleared.
            cancelled = true
            running = false
            val job = uploadJob
            if (job != null) {
                job.cancel()
                uploadJob = null
            }
            Task.call(
                {
                    removeFiles()
                    null
                }, Task.BACKGROUND_EXECUTOR
            )
        }

        if (uploadDuration >= 1800000L) {
            return
        }
        // With no earlier error, the report uses -997 and "user cancelled".
        if (internalErrorCode == 0) {
            internalErrorCode = -997
            internalErrorMsg = "user cancelled"
        }
        askToReportUpload(internalErrorCode, internalErrorMsg)
    }

    fun incrementRetry() {
        // Retries are counted for the report even when no job exists to retry.
        retryCount++
        val uploadJob = this.uploadJob ?: return
        uploadJob.retry()
    }

    fun isUploading(): Boolean {
        // This is false during preparation, because uploadJob is still null then.
        return running && uploadJob?.isRunning == true
    }

    private fun getUrl(path: String): String {
        val host = ApiConfig.getHost()
        // Joins host and path with exactly one slash, whether or not the host ends with one.
        return host + (if (host.endsWith("/")) "" else "/") + path
    }

    private fun getNextSequenceId(accountInfo: AccountInfo): String {
        return accountInfo.accountId + "-" + FeedSharePrefs.getInstance().nextSequenceId()+ "-" + System.currentTimeMillis()
    }

    private fun askToReportUpload(code: Int, reason: String) {
        // Nothing is reported until an upload() has set a sequence id.
        val sequenceId = sequenceId ?: return
        UploadAnalytics.LOGGER.reportUploadResult(
            sequenceId,
            "" + code,
            reason,
            retryCount,
            uploadDuration,
            totalImageSize.toInt(),
            "" + tryCount
        )
    }

    private fun removeFiles() {
        // Only the temp files made during preparation are deleted, and failures are ignored.
        for (path in cropperFilePaths) {
            try {
                File(path).delete()
            } catch (e: Exception) {
                // skip
            }
        }
    }

    private var uploadJob: FileUploader? = null
    private val cropperFilePaths = ArrayList<String>()
    private var sequenceId: String? = null
    private var totalImageSize: Long = 0
    private var retryCount = 0
    private var uploadDuration = 0

    /**
     * Volatile because the background task and its continuation read it.
     */
    @Volatile
    private var cancelled = false
    @Volatile
    private var preparing = false
    private var running = true
    private var tryCount = 0
    private var internalErrorCode = 0
    private var internalErrorMsg = ""

    companion object {

        /**
         * One eagerly created instance shared through getInstance().
         */
        private val instance = MaterialUploader()

        @JvmStatic
        fun getInstance() = instance
    }
}
