/*
 * Runs a two-stage publishing pipeline. enqueueForSaving copies each bean's media into private
 * temp files and persists a PublishRecord, then hands the bean to a posting queue whose worker
 * uploads those copies, creates the remote content and cleans up. Each stage runs as a coroutine
 * on a lazily created MainScope, and a new worker is started only while its postRunning or
 * saveRunning flag is false. Cancellation is cooperative: cancelPost adds the id to cancelledIds,
 * which the posting loop and onProgress check between steps. Upload results are cached in the
 * database so a resubmitted task can skip files already sent, and like toggles are debounced
 * through a Handler.
 */
package quanodor

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.belsaren.quanodor.free.community.CommunityManager
import com.belsaren.quanodor.free.community.R
import com.belsaren.quanodor.free.community.activity.CommunityPublishLauncher
import com.belsaren.quanodor.free.community.bean.CommunityContent
import com.belsaren.quanodor.free.community.bean.PublishBean
import com.belsaren.quanodor.free.community.model.db.CommunityDatabase
import com.fennomex.camera.account.AccountManager2
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.EventBusUtils
import com.fennomex.camera.lite.utils.FileUtils2 as FileUtils
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ArrayBlockingQueue
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PublishManager : UploadProgressListener {
    /**
     * Both queues hold at most ten beans; when full, offer returns false and the bean is not
     * queued, since neither caller checks the result.
     */
    private var postingQueue = ArrayBlockingQueue<PublishBean>(10)
    private var savingQueue = ArrayBlockingQueue<PublishBean>(10)
    /**
     * Created by ensureScope; the launches in startPosting and startSaving use scope?., so they do
     * nothing until a public entry point has created it.
     */
    private var scope: CoroutineScope? = null
    /**
     * The bean the posting worker is handling; onProgress reads it from upload callbacks, and it
     * is cleared when the worker loop ends.
     */
    private var currentBean: PublishBean? = null
    /**
     * Ids marked by cancelPost; the posting loop removes an id once it has handled that task's
     * cancellation in its catch block.
     */
    private var cancelledIds = HashSet<String>()
    /**
     * Remote id returned by createContent; the value "0" or a blank value tells the catch block
     * there is no remote content to remove.
     */
    private var currentTaskId = ""
    private var postRunning = false
    private var saveRunning = false
    /**
     * Latest requested like state per resource id, written by updateLike and read only when the
     * delayed message fires, so only the last toggle within LIKE_DELAY is sent.
     */
    private var likeStates = HashMap<String, Boolean>()
    /**
     * Handler(Callback) binds to the looper of the thread that first initializes this object.
     */
    private var likeHandler = Handler(LikeMessageCallback)
    /**
     * Reset at the start of each posted task so reportStatistics can compute the cost time of a
     * successful post.
     */
    private var startTime: Long = 0

    /**
     * Sends the debounced like request for the content carried in message 1, on the IO dispatcher.
     */
    private object LikeMessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            val message = msg
            var result = false
            // Message 1 is the only code sent by updateLike; other codes return false so the
            // Handler falls through to its own handling.
            if (message.what == 1) {
                ensureScope()
                val content = message.obj as? CommunityContent
                if (content != null) {
                    val resId = content.resourceId ?: ""
                    val type = content.dataType
                    // Read at fire time, so the state sent is the newest one stored, not the one
                    // current when the message was queued.
                    val like = likeStates[resId] ?: false
                    val s = scope
                    s?.launch(Dispatchers.IO) {
                        try {
                            CommunityApi.likeResource(resId, type, like)
                            // Event 23 is posted on success with the content unchanged, and on
                            // failure after the rollback below.
                            EventBusUtils.post(EventBusUtils.EventMessage(23, content))
                        } catch (e: UploadException) {
                            // roll back the optimistic like state
                            content.liked = !content.liked
                            // After the flip, the count follows the new state: liked true with 10
                            // likes becomes false with 9.
                            content.likedNum += if (content.liked) 1 else -1
                            EventBusUtils.post(EventBusUtils.EventMessage(23, content))
                        }
                    }
                    // True only when the message carried a CommunityContent; a message 1 with
                    // another payload still returns false.
                    result = true
                }
            }
            return result
        }
    }

    /**
     * Receives progress from CommunityApi.uploadResource, which uploadFile calls with this object
     * as listener. For a cancelled bean it asks UploadClient to stop that task's uploads instead
     * of reporting. Otherwise, event 21 carries the bean, path and lengths, and is skipped while
     * either length is zero.
     */
    override fun onProgress(filePath: String, currentLength: Long, totalLength: Long) {
        val bean = currentBean
        if (bean != null) {
            if (cancelledIds.contains(bean.uniqueId)) {
                UploadClient.cancelUploads(bean.uniqueId)
            } else {
                if (currentLength != 0L && totalLength != 0L) {
                    EventBusUtils.post(EventBusUtils.EventMessage(21, bundleOf(
                        "task" to bean,
                        "filePath" to filePath,
                        "currentLen" to currentLength,
                        "totalLen" to totalLength
                    )))
                }
            }
        }
    }

    /**
     * Returns the push setting from CommunityApi as is, including a null value.
     */
    fun canPublish(): Boolean? = CommunityApi.getPushSetting()

    /**
     * Only flips the push setting; the queues and any running worker are not touched here.
     */
    fun pauseUpload() {
        CommunityApi.setPushSetting(false)
    }

    fun resumeUpload() {
        CommunityApi.setPushSetting(true)
    }

    fun enqueueForSaving(data: PublishBean) {
        ensureScope()
        // contains relies on PublishBean equality; a bean already polled by a worker is no longer
        // in either queue, so it is not detected as a duplicate.
        if (!savingQueue.contains(data) && !postingQueue.contains(data)) {
            savingQueue.offer(data)
            if (!saveRunning) {
                startSaving()
            }
        }
    }

    private fun ensureScope() {
        if (scope == null) {
            scope = MainScope()
        }
    }

    /**
     * The flag is set before launching so callers checking postRunning do not start a second
     * worker. The loop ends when the queue is empty or cancelPost clears the flag. Each task goes
     * through status 1, media upload, createContent, statistics, status 2, cache and temp file
     * deletion, then event 19. Any UploadException, including the cancellation checks, diverts the
     * task to the catch block.
     */
    private fun startPosting() {
        postRunning = true
        scope?.launch(Dispatchers.IO) {
            while (postRunning && !postingQueue.isEmpty()) {
                val task = postingQueue.poll()
                if (task != null) {
                    startTime = System.currentTimeMillis()
                    val taskId = task.uniqueId
                    try {
                        currentBean = task
                        updateStatus(taskId, 1)
                        val mediaList = JSONArray()
                        // The value of getValidationError selects the media set: 2 needs a cover
                        // plus an optional zip, 5 needs both a preview and a video, and 6 uploads
                        // each image that succeeds. Any other value skips the task, leaving its
                        // status at 1.
                        when (task.getValidationError()) {
                            2 -> {
                                val coverPath = task.templateImagePath ?: throw UploadException("no cover")
                                // The cover is compressed before upload; a missing cached copy or
                                // failed upload aborts the task as a failure.
                                val coverResult = uploadFile(taskId, coverPath, IMAGE_FILE_TYPE, true) ?: throw UploadException("cover not uploaded")
                                mediaList.put(coverResult)
                                val zipPath = task.templateZipPath
                                // The zip is uploaded only when it exists and canRemake is set. A
                                // failed zip upload is tolerated, and on success its "path" field
                                // becomes templateUrl.
                                if (!zipPath.isNullOrBlank() && task.canRemake) {
                                    val zipResult = uploadFile(taskId, task.templateZipPath ?: "", ZIP_FILE_TYPE, false)
                                    if (zipResult != null) {
                                        task.templateUrl = zipResult.optString("path")
                                        mediaList.put(zipResult)
                                    }
                                }
                            }
                            5 -> {
                                val previewPath = task.videoPreviewPath ?: throw UploadException("no preview")
                                val previewResult = uploadFile(taskId, previewPath, COVER_FILE_TYPE, true) ?: throw UploadException("preview not uploaded")
                                mediaList.put(previewResult)
                                val videoPath = task.videoPath ?: throw UploadException("no video")
                                val videoResult = uploadFile(taskId, videoPath, VIDEO_FILE_TYPE, false) ?: throw UploadException("video not uploaded")
                                mediaList.put(videoResult)
                            }
                            6 -> {
                                // continue here applies to the while loop, so a bean without an
                                // image list is dropped with status still 1 and no event.
                                val images = task.imagePathList ?: continue
                                for (path in images) {
                                    // Checked before every image so a cancellation stops the
                                    // upload partway through the list.
                                    if (cancelledIds.contains(taskId)) throw UploadException("already cancel")
                                    val result = uploadFile(taskId, path, IMAGE_FILE_TYPE, true)
                                    // A failed image is left out and the post goes ahead with the
                                    // rest; only an empty list aborts, as checked below.
                                    if (result != null) mediaList.put(result)
                                }
                            }
                            else -> continue
                        }
                        if (cancelledIds.contains(taskId)) throw UploadException("already cancel")
                        if (mediaList.length() == 0) throw UploadException("nothing to post")
                        // Remembered so that a cancellation noticed after this point can remove
                        // the content again in the catch block.
                        currentTaskId = CommunityApi.createContent(task, mediaList)
                        // A null status makes reportStatistics record a success with its cost
                        // time.
                        reportStatistics(task, null)
                        if (cancelledIds.contains(taskId)) throw UploadException("already cancel")
                        updateStatus(taskId, 2)
                        // Cache rows are dropped only after the post succeeds, so a failed task
                        // keeps its cached upload results for resubmit.
                        deleteCacheEntry(taskId)
                        deleteFiles(task, true)
                        if (cancelledIds.contains(taskId)) throw UploadException("already cancel")
                        // "0" means the remote content must be kept, which the catch block checks
                        // before removing anything.
                        currentTaskId = "0"
                        EventBusUtils.post(EventBusUtils.EventMessage(19, task))
                    } catch (e: UploadException) {
                        // Statistics are reported for cancelled tasks too, with the exception text
                        // as the status.
                        reportStatistics(task, e.messageText)
                        // For a cancelled task no status or failure event is written, because
                        // cancelPost already deletes the record through deleteRecord.
                        if (cancelledIds.contains(taskId)) {
                            cancelledIds.remove(taskId)
                            // the content was already created remotely, so remove it again
                            try {
                                if (!currentTaskId.isBlank() && currentTaskId != "0") {
                                    CommunityApi.removeContent(currentTaskId)
                                }
                            } catch (ignored: UploadException) { }
                        } else {
                            // Status -1 and event 20 mark a failed task that resubmit can queue
                            // again.
                            updateStatus(taskId, -1)
                            EventBusUtils.post(EventBusUtils.EventMessage(20, task))
                        }
                    }
                }
            }
            // Both are reset only after the loop ends, so a cancelPost during a task leaves
            // currentBean set until then.
            currentBean = null
            postRunning = false
        }
    }

    /**
     * For each queued bean, inserts a record, computes temp paths and stores them in the record
     * before copying files, so findCachedPath can map each origin to its copy. Then it hands the
     * bean to the posting queue and starts the poster if idle. Any exception marks the task failed
     * with status -1 and event 20.
     */
    private fun startSaving() {
        saveRunning = true
        scope?.launch(Dispatchers.IO) {
            val appContext = CommunityManager.getContext()
            while (saveRunning && !savingQueue.isEmpty()) {
                val task = savingQueue.poll()
                try {
                    if (task != null) {
                        // A null record means the insert failed; the bean is then dropped without
                        // a status or event.
                        val record = toRecord(appContext, task)
                        if (record != null) {
                            when (task.getValidationError()) {
                                2 -> {
                                    val originCover = task.templateImagePath ?: continue
                                    // The zip is copied only for remakeable templates; for null,
                                    // createTempPath returns "", so the copy below is skipped.
                                    val originZip: String? = if (task.canRemake) task.templateZipPath else null
                                    val tempCover = createTempPath(originCover, false)
                                    val tempZip = createTempPath(originZip, false)
                                    record.tempImageList = tempCover
                                    record.tempZipPath = tempZip
                                    // Persisted before copying, so the record already points at
                                    // the temp paths even if a copy later fails.
                                    updateRecord(record)
                                    FileUtils.copyFile(appContext, originCover, tempCover)
                                    if (!originZip.isNullOrBlank() && !tempZip.isBlank()) {
                                        FileUtils.copyFile(appContext, originZip, tempZip)
                                    }
                                    // The original cover is removed from the device only after its
                                    // copy was made.
                                    if (task.deleteImage) {
                                        deleteMediaFile(originCover)
                                    }
                                }
                                5 -> {
                                    val videoUri = task.videoPath ?: continue
                                    // The first path gets a png extension for a frame thumbnail;
                                    // the second keeps the video's own extension for the copied
                                    // video.
                                    val tempVideo = createTempPath(videoUri, true)
                                    val tempVideoFile = createTempPath(videoUri, false)
                                    task.videoPreviewPath = tempVideo
                                    // The preview path is stored as both imageList and
                                    // tempImageList, so findCachedPath maps the preview path to
                                    // itself for type 5.
                                    record.imageList = tempVideo
                                    record.tempImageList = tempVideo
                                    record.tempVideoPath = tempVideoFile
                                    updateRecord(record)
                                    // Glide decodes a frame of the video, and get() blocks this IO
                                    // coroutine until the bitmap is ready.
                                    val bitmap = Glide.with(appContext).asBitmap().load(task.videoPath).submit().get() ?: continue
                                    BitmapSaver.save(bitmap, tempVideo)
                                    FileUtils.copyFile(appContext, videoUri, tempVideoFile)
                                }
                                else -> {
                                    val images = task.imagePathList ?: continue
                                    val tempArray = JSONArray()
                                    // Temp paths are stored in the same order as the originals,
                                    // and findCachedPath relies on that index alignment.
                                    images.forEachIndexed { _, uri -> tempArray.put(createTempPath(uri, false)) }
                                    record.tempImageList = tempArray.toString()
                                    updateRecord(record)
                                    images.forEachIndexed { idx, uri ->
                                        if (File(uri).exists()) {
                                            FileUtils.copyFile(appContext, uri, tempArray.getString(idx))
                                        }
                                    }
                                }
                            }
                            // Reached only when the when block completes; a continue in any branch
                            // skips the handoff, and the record stays saved.
                            postingQueue.offer(task)
                            if (!postRunning) {
                                startPosting()
                            }
                        }
                    }
                } catch (e: Exception) {
                    if (task != null) {
                        updateStatus(task.uniqueId, -1)
                        EventBusUtils.post(EventBusUtils.EventMessage(20, task))
                    }
                }
            }
            saveRunning = false
        }
    }

    /**
     * Builds and inserts a PublishRecord from the bean, storing template fields for type 2, the
     * video path for type 5, and a JSON array of image paths otherwise. Any exception, including a
     * failed insert, yields null.
     */
    private fun toRecord(context: Context, bean: PublishBean): PublishRecord? {
        try {
            val record = PublishRecord(bean.uniqueId)
            record.userId = AccountManager2.getSupaNo()
            record.content = bean.content
            record.location = bean.location
            record.permission = bean.permission
            record.type = bean.getValidationError()
            when (record.type) {
                2 -> {
                    record.imageList = bean.templateImagePath
                    record.noWatermarkImagePath = bean.templateNoWatermarkImagePath
                    record.zipPath = bean.templateZipPath
                    record.resourceId = bean.resourceId
                    record.templateId = bean.templateId
                    record.canRemake = if (bean.canRemake) 1 else 0
                }
                5 -> {
                    record.videoPath = bean.videoPath
                }
                else -> {
                    val imageArray = JSONArray()
                    bean.imagePathList?.forEach { imageArray.put(it) }
                    record.imageList = imageArray.toString()
                }
            }
            CommunityDatabase.getInstance(context).publishRecordDao.insert(record)
            return record
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Sums the sizes of the files involved, where File.length gives 0 for a missing file, and
     * tracks one post_publish event. For type 6 the file type is the image count, so three 1 MB
     * images give about 3 MB and "3". Success sends an empty result and a cost time, failure sends
     * "failed" and no time. Exceptions are swallowed so statistics never affect the pipeline.
     */
    private fun reportStatistics(bean: PublishBean, status: String?) {
        try {
            var fileSize: Long = 0
            var fileType = 0
            when (bean.getValidationError()) {
                2 -> {
                    if (!bean.templateZipPath.isNullOrBlank()) {
                        fileSize = File(bean.templateZipPath ?: "").length() + File(bean.templateImagePath ?: "").length()
                        fileType = 2
                    } else {
                        fileSize = File(bean.templateImagePath ?: "").length()
                        fileType = 1
                    }
                }
                6 -> {
                    bean.imagePathList?.forEach { fileSize += File(it).length() }
                    fileType = bean.imagePathList?.size ?: 0
                }
                5 -> {
                    fileSize = File(bean.videoPath ?: "").length()
                    fileType = 1
                }
            }
            val source = bean.from
            val success = if (status.isNullOrBlank()) "" else "failed"
            val costTime = if (status.isNullOrBlank()) (System.currentTimeMillis() - startTime).toInt() else null
            StatisticsEvents.trackFileOperation("post_publish", null, fileSize, costTime, null, success, status, source, fileType.toString())
        } catch (e: Exception) { }
    }

    /**
     * Returns an absolute path in filesDir/publish_temp named from the origin path's md5, an
     * underscore, the current milliseconds and an extension. "/a/b.jpg" gives "<hash>_<ms>.jpg",
     * and "<hash>_<ms>.png" when isPreview is set. A blank origin or a null hash yields "".
     */
    private fun createTempPath(originPath: String?, isPreview: Boolean): String {
        if (originPath.isNullOrBlank()) return ""
        val context = CommunityManager.getContext()
        val tempDir = File(context.filesDir, "publish_temp")
        if (!tempDir.exists()) tempDir.mkdirs()
        val hashStr = ByteEncoder.md5(originPath) ?: return ""
        val fileName = "$hashStr" + "_" + System.currentTimeMillis() + "." + if (isPreview) "png" else File(originPath).extension
        return File(tempDir, fileName).absolutePath
    }

    /**
     * Maps an origin path to its temp copy using the task's stored record. Types 2 and 5 compare
     * against single stored paths, and type 6 finds the origin's index in imageList and returns
     * the same index from tempImageList. No record, no match, an unknown type or unparsable JSON
     * all give null.
     */
    private fun findCachedPath(taskId: String, origin: String?): String? {
        if (origin == null) return null
        val appContext = CommunityManager.getContext()
        val record = CommunityDatabase.getInstance(appContext).publishRecordDao.getByUniqueId(taskId)
        if (record != null) {
            when (record.type) {
                2 -> {
                    if (origin == record.imageList) return record.tempImageList
                    if (origin == record.zipPath) return record.tempZipPath
                }
                5 -> {
                    if (origin == record.imageList) return record.tempImageList
                    if (origin == record.videoPath) return record.tempVideoPath
                }
                6 -> {
                    try {
                        val originArray = JSONArray(record.imageList)
                        val tempArray = JSONArray(record.tempImageList)
                        val count = originArray.length()
                        for (i in 0 until count) {
                            if (originArray.getString(i) == origin) return tempArray.getString(i)
                        }
                    } catch (e: JSONException) {
                        return null
                    }
                }
            }
        }
        return null
    }

    // Uploads the local copy of the given file, reusing a cached upload result when the content is unchanged.
    private fun uploadFile(taskId: String, originPath: String, type: Int, compress: Boolean): JSONObject? {
        val cachedPath = findCachedPath(taskId, originPath)
        var result: JSONObject? = null
        // A null cached path, a missing temp file or a null hash all return null, and each caller
        // decides whether that aborts the task.
        if (cachedPath != null) {
            if (!File(cachedPath).exists()) return null
            // The hash is taken of the file actually sent, the compressed one for images, so a
            // cache hit means identical upload bytes.
            val uploadPath = if (compress) compressImage(cachedPath) else cachedPath
            val md5 = ByteEncoder.computeFileHash(File(uploadPath))
            if (md5 != null) {
                val cachedResult = findCacheResult(originPath, md5, type)
                if (!cachedResult.isNullOrBlank()) {
                    return JSONObject(cachedResult)
                }
                // Passing this object as listener routes byte progress to onProgress, which can
                // also stop the upload after a cancel.
                result = CommunityApi.uploadResource(taskId, uploadPath, type, this)
                val cacheRecord = CommunityResourceUploadRecord()
                cacheRecord.uniqueId = taskId
                cacheRecord.uploadResourceType = type
                cacheRecord.fileTempPath = cachedPath
                cacheRecord.fileOriginPath = originPath
                cacheRecord.fileMd5 = md5
                cacheRecord.resultJson = result.toString()
                // The new row is keyed by task id, origin path, hash and type; deleteCacheEntry
                // removes it after a successful post.
                CommunityDatabase.getInstance(CommunityManager.getContext()).resourceUploadRecordDao.insertRecord(cacheRecord)
            }
        }
        return result
    }

    /**
     * Returns the path up to its last dot, so "/x/a_1.jpg" gives "/x/a_1"; blank input gives "". A
     * path with no dot makes lastIndexOf return -1, and substring then throws.
     */
    fun stripExtension(path: String?): String {
        if (path.isNullOrBlank()) return ""
        val dotIndex = path.lastIndexOf(".")
        val name = path.substring(0, dotIndex)
        return name + "" + ""
    }

    private fun compressImage(filePath: String): String {
        val originFile = File(filePath)
        if (!originFile.exists()) return filePath
        // The compressed output sits beside the input without its extension; an existing file
        // there is reused as a finished result.
        val compressedPath = stripExtension(filePath)
        val compressedFile = File(compressedPath)
        if (compressedFile.exists()) return compressedPath
        // The first decode reads only the bounds and mime type, without allocating pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(filePath, options)
        val sizeMb = originFile.length() / 1024f / 1024f
        // A 1.5 MB file gives sizeMb 1.5 and qualifies. An image within both limits keeps
        // inJustDecodeBounds true, so the decode below returns null and the original path is
        // returned uncompressed.
        if (options.outWidth > 2000 || options.outHeight > 2000 || sizeMb > 1) {
            options.apply {
                inJustDecodeBounds = false
                inSampleSize = calculateSampleSize(outWidth, outHeight)
            }
        }
        try {
            val bitmap = BitmapFactory.decodeFile(filePath, options) ?: return filePath
            // The EXIF rotation is applied only to JPEG images.
            val rotated = if (options.outMimeType == "image/jpg" || options.outMimeType == "image/jpeg") {
                rotateBitmap(bitmap, BitmapSaver.getExifRotation(filePath).toFloat())
            } else bitmap
            val buffer = ByteArrayOutputStream()
            // Encodes to WEBP at quality 75 in memory, then writes the bytes to the extensionless
            // path; any exception falls back to the original path.
            rotated.compress(Bitmap.CompressFormat.WEBP, 75, buffer)
            val outStream = FileOutputStream(compressedFile)
            outStream.write(buffer.toByteArray())
            outStream.flush()
            buffer.close()
            rotated.recycle()
            return compressedPath
        } catch (e: Exception) { }
        return filePath
    }

    /**
     * Rotates the bitmap with a matrix and recycles the input only when a new bitmap was produced;
     * on failure the input is returned unchanged.
     */
    private fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        try {
            val matrix = Matrix().apply { postRotate(degrees) }
            val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            if (result != null) {
                if (result != bitmap) bitmap.recycle()
                return result
            }
        } catch (e: Exception) { }
        return bitmap
    }

    /**
     * Odd sides are rounded up to even, and the longest side picks a power-of-two sample size:
     * 3000x4500 gives 4500 and a size of 4, and 1800x1200 gives 1.
     */
    private fun calculateSampleSize(width: Int, height: Int): Int {
        val w = if (width % 2 == 1) width + 1 else width
        val h = if (height % 2 == 1) height + 1 else height
        val maxSize = maxOf(w, h)
        return when {
            maxSize <= 2000 -> 1
            maxSize <= 4000 -> 2
            maxSize <= 8000 -> 4
            maxSize <= 16000 -> 8
            maxSize <= 32000 -> 16
            maxSize <= 64000 -> 32
            maxSize > 128000 -> {
                val ratio = Math.ceil(maxSize / 2000.0)
                var power = 6
                while (!(ratio > Math.pow(2.0, power.toDouble()))) power++
                1 + power
            }
            else -> 64
        }
    }

    /**
     * Returns the stored result JSON of a prior upload matching path, hash and type, or null when
     * none exists.
     */
    private fun findCacheResult(path: String, md5: String, type: Int): String? {
        val appContext = CommunityManager.getContext()
        val rec = CommunityDatabase.getInstance(appContext).resourceUploadRecordDao.getRecord(path, md5, type)
        return rec?.resultJson
    }

    /**
     * Writes the status code through updateResourceType; this object uses 0 for resubmitted, 1 for
     * posting, 2 for posted and -1 for failed.
     */
    private fun updateStatus(taskId: String, status: Int) {
        val appContext = CommunityManager.getContext()
        CommunityDatabase.getInstance(appContext).publishRecordDao.updateResourceType(taskId, status)
    }

    /**
     * Removes the task's upload cache rows, so later uploads for this id cannot reuse earlier
     * results.
     */
    private fun deleteCacheEntry(taskId: String) {
        val appContext = CommunityManager.getContext()
        CommunityDatabase.getInstance(appContext).resourceUploadRecordDao.deleteRecord(taskId)
    }

    private fun updateRecord(record: PublishRecord) {
        val appContext = CommunityManager.getContext()
        CommunityDatabase.getInstance(appContext).publishRecordDao.update(record)
    }

    /**
     * Deletes the temp copies found through the record, along with their extensionless compressed
     * siblings made by compressImage. Zip and video copies have no sibling. For video, the
     * original is also passed to VideoCacheCleaner when isFromPush is true.
     */
    private fun deleteFiles(bean: PublishBean, isFromPush: Boolean) {
        when (bean.getValidationError()) {
            2 -> {
                val cover = findCachedPath(bean.uniqueId, bean.templateImagePath)
                FileUtils.deleteFile(cover)
                FileUtils.deleteFile(stripExtension(cover))
                FileUtils.deleteFile(findCachedPath(bean.uniqueId, bean.templateZipPath))
            }
            5 -> {
                FileUtils.deleteFile(bean.videoPreviewPath)
                FileUtils.deleteFile(stripExtension(bean.videoPreviewPath))
                FileUtils.deleteFile(findCachedPath(bean.uniqueId, bean.videoPath))
                if (isFromPush) {
                    VideoCacheCleaner.removeVideo(CommunityManager.getContext(), bean.videoPath)
                }
            }
            else -> {
                bean.imagePathList?.forEach { original ->
                    val cached = findCachedPath(bean.uniqueId, original)
                    FileUtils.deleteFile(cached)
                    FileUtils.deleteFile(stripExtension(cached))
                }
            }
        }
    }

    /**
     * Deletes the image through its MediaStore row found by the DATA path; with no matching row,
     * or on any exception, it deletes the file directly.
     */
    private fun deleteMediaFile(filePath: String) {
        try {
            val resolver = CommunityManager.getContext().contentResolver ?: return
            val dataField = MediaStore.Images.Media.DATA
            val cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(""),
                "$dataField=?",
                arrayOf(filePath),
                null
            )
            cursor.use {
                if (it != null && it.moveToFirst()) {
                    val id = it.getLong(it.getColumnIndex(""))
                    val deleteUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                    resolver.delete(deleteUri, null, null)
                } else {
                    FileUtils.deleteFile(filePath)
                }
            }
        } catch (e: Exception) {
            FileUtils.deleteFile(filePath)
        }
    }

    /**
     * A blank id is ignored. The transfer runs on IO, and a success or failure toast follows from
     * whether it threw an UploadException.
     */
    fun transmitResource(resId: String?, content: String?) {
        if (resId.isNullOrBlank()) return
        ensureScope()
        scope?.launch(Dispatchers.Default) {
            val success = withContext(Dispatchers.IO) {
                try {
                    CommunityApi.transferContent(resId, content)
                    true
                } catch (e: UploadException) {
                    false
                }
            }
            if (success) {
                ToastUtils2.showToast(CommunityManager.getContext(), R.string.transmit_success)
            } else {
                ToastUtils2.showToast(CommunityManager.getContext(), R.string.transmit_failed)
            }
        }
    }

    /**
     * A blank id is ignored, and failures of the call are swallowed.
     */
    fun removeRemote(resId: String?) {
        if (resId.isNullOrBlank()) return
        ensureScope()
        scope?.launch(Dispatchers.IO) {
            try {
                CommunityApi.recordVlogView(resId)
            } catch (e: UploadException) { }
        }
    }

    /**
     * Debounces likes: the state is stored, any pending message for the same content object is
     * removed, and a new one fires after LIKE_DELAY. Liking then unliking within a second sends
     * one request, with false.
     */
    fun updateLike(data: CommunityContent?, state: Boolean) {
        if (data == null) return
        val resId = data.resourceId ?: return
        likeStates[resId] = state
        likeHandler.removeMessages(1, data)
        likeHandler.sendMessageDelayed(likeHandler.obtainMessage(1, data), LIKE_DELAY)
    }

    /**
     * Rebuilds a bean from the record, then deletes its temp files, upload cache rows and the
     * record itself on IO. skipMediaLibrary is inverted into isFromPush for deleteFiles, and
     * errors are swallowed.
     */
    fun deleteRecord(record: PublishRecord, skipMediaLibrary: Boolean = false) {
        ensureScope()
        scope?.launch(Dispatchers.IO) {
            try {
                val bean = PublishBean()
                bean.updateFromRecord(record)
                deleteFiles(bean, !skipMediaLibrary)
                deleteCacheEntry(record.uniqueId)
                CommunityDatabase.getInstance(CommunityManager.getContext()).publishRecordDao.deleteByUniqueId(record.uniqueId)
            } catch (e: Exception) { }
        }
    }

    /**
     * Goes straight to the posting queue, because the record already holds the temp copies made by
     * the saving stage.
     */
    fun resubmit(record: PublishRecord) {
        ensureScope()
        scope?.launch(Dispatchers.IO) {
            updateStatus(record.uniqueId, 0)
            val bean = PublishBean()
            bean.updateFromRecord(record)
            postingQueue.offer(bean)
            if (!postRunning) {
                startPosting()
            }
        }
    }

    fun cancelPost(record: PublishRecord, skipMediaLibrary: Boolean = false) {
        val bean = postingQueue.find { it.uniqueId == record.uniqueId }
        if (bean != null) {
            postingQueue.remove(bean)
            // postRunning is cleared only when nothing is pending or active, so an idle worker is
            // not left flagged as running.
            if (postingQueue.isEmpty() && currentBean == null) postRunning = false
        }
        // The id lets an active worker abort at its next check, and UploadClient stops uploads
        // already in flight.
        cancelledIds.add(record.uniqueId)
        UploadClient.cancelUploads(record.uniqueId)
        deleteRecord(record, skipMediaLibrary)
    }

    /**
     * Cancels the old task while keeping the cached video, then opens the publish screen with a
     * copy under a fresh UUID, so it is tracked as a new task.
     */
    fun republish(record: PublishRecord, context: Context) {
        cancelPost(record, true)
        val newBean = PublishBean()
        newBean.updateFromRecord(record)
        newBean.uniqueId = UUID.randomUUID().toString()
        CommunityPublishLauncher.launch(context, newBean)
    }

    fun getContentTypeLabel(content: CommunityContent?): String {
        return when (content?.dataType) {
            1, 2, 3, 4, 5, 6 -> ""
            else -> ""
        }
    }

    /**
     * Upload type codes passed to uploadResource and stored in cache rows; LIKE_DELAY is the
     * debounce in milliseconds.
     */
    private const val VIDEO_FILE_TYPE = 1
    private const val IMAGE_FILE_TYPE = 0
    private const val COVER_FILE_TYPE = 2
    private const val ZIP_FILE_TYPE = 3
    private const val LIKE_DELAY = 1000L
}
