/*
 * Keeps the catalogue of photo frames, grouped by category name, and downloads and unpacks a
 * frame's 7z archive on request. loadFrames fills frameMap from a file cache while that cache is
 * younger than the remotely configured lifetime. Otherwise it asks the server and falls back to
 * the cache on an UploadException. parseFrameList rebuilds the map and, whenever it parses at
 * least one category, rewrites the cache and its timestamp. downloadFrame marks the frame in
 * downloadingFrames and downloads through ResourceDownloader; extractArchive then unpacks the
 * file, and the mark is cleared when extraction or the download fails or extraction succeeds.
 */
package defPackage

import android.content.Context
import android.util.SparseArray
import com.hzy.lib7z.IExtractCallback
import com.hzy.lib7z.Z7Extractor
import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.permission.PermissionChecker
import com.fennomex.camera.lite.utils.FileUtils2
import org.json.JSONObject
import quanodor.ApiConfig
import quanodor.AppContext
import quanodor.DownloadCallback
import quanodor.RemoteConfig
import quanodor.ResourceDownloader
import quanodor.StoreCommonUtil
import quanodor.UploadClient
import quanodor.UploadException
import java.io.File

object FrameManager {
    /**
     * The hour count from RemoteConfig is turned into milliseconds: 2 hours gives 7,200,000.
     */
    private val FRAME_CACHE_DURATION = RemoteConfig.getFrameCacheHours(1) * 60 * 60 * 1000
    private val frameSp by lazy {
        AppContext.getContext().getSharedPreferences("frame_share_pref", Context.MODE_PRIVATE)
    }

    // 1500000 is the id of the "Original" frame
    private val originalFrame by lazy {
        PhotoFrame(1500000, "Original", 1500000, "Original")
    }

    /**
     * Category name to its frames; mutableMapOf keeps insertion order, so "Original" comes first
     * after each parse.
     */
    private val frameMap = mutableMapOf<String, List<PhotoFrame>>()
    /**
     * Frames keyed by frameId while a download or extraction is under way; a second downloadFrame
     * for the same id returns at once.
     */
    private val downloadingFrames = SparseArray<PhotoFrame>()

    fun loadFrames(): Map<String, List<PhotoFrame>> {
        val getDataTime = frameSp.getLong("get_frame_data_time", 0L)
        // The cache is read only when the map is empty and still fresh; a filled, fresh map skips
        // both branches and is returned as it is.
        if (frameMap.isEmpty() && (System.currentTimeMillis() - getDataTime) < FRAME_CACHE_DURATION) {
            val resultDesc = FileUtils2.readFromFile(AppContext.getApplication(), "frame_cache", 10485760L)
            if (!resultDesc.isNullOrBlank()) {
                parseFrameList(JSONObject(resultDesc))
            }
        } else if (System.currentTimeMillis() - getDataTime >= FRAME_CACHE_DURATION) {
            val url = ApiConfig.getBaseUrl() + "cut/v3/frame/list"
            try {
                // Only the second lambda handles a result, handing it to parseFrameList, which
                // ignores anything that is not a JSONObject.
                UploadClient.postJson(url, {
                }, {
                    parseFrameList(it)
                })
            } catch (e: UploadException) {
                // With a filled map the exception is dropped and the existing map is returned.
                if (frameMap.isEmpty()) {
                    //网络请求数据失败，则使用缓存
                    val resultDesc = FileUtils2.readFromFile(AppContext.getApplication(), "frame_cache", 10485760L)
                    if (!resultDesc.isNullOrBlank()) {
                        parseFrameList(JSONObject(resultDesc))
                    } else {
                        // With neither a network result nor a cache, the caller gets an
                        // UploadException.
                        throw UploadException("no net")
                    }
                }
            }
        }
        return frameMap
    }

    /**
     * Created on the first downloadFrame call and reused afterwards.
     */
    private var cachedPermission: PermissionChecker? = null

    /**
     * loadFrames may throw UploadException, which passes through to the caller here.
     */
    fun getFrameNames(): List<String> {
        if (frameMap.keys.isEmpty()) {
            loadFrames()
        }
        return frameMap.keys.toList()
    }

    /**
     * A zipUrl ending in "files/frame01.7z" gives "<download dir>/frame01".
     */
    fun getFrameZipPath(zipUrl: String) = getDownloadDir() + File.separator + getFileNameFromUrl(zipUrl)

    /**
     * The zip path plus ".7z"; downloadFrame deletes any file at this path before downloading
     * again.
     */
    private fun getArchivePath(zipUrl: String) = "${getFrameZipPath(zipUrl)}.7z"

    fun downloadFrame(context: Context, frame: PhotoFrame, listener: FrameDownloadListener?) {
        // already downloading
        if (downloadingFrames.get(frame.frameId) != null) {
            return
        }

        // The frame is marked before the permission and URL checks run.
        downloadingFrames.put(frame.frameId, frame)

        val checker = cachedPermission ?: PermissionChecker().also { cachedPermission = it }
        if (checker.isDenied(context)) {
            return
        }

        // A null zipUrl skips the download entirely.
        frame.zipUrl?.let {
            if (it.isBlank()) {
                return
            }
            val archive = File(getArchivePath(it))
            if (archive.exists()) {
                archive.delete()
            }

            // Gives the listener's statistics and its failure and extraction handling the frame
            // id.
            listener?.frame = frame
            // 1500000 is the frame resource type
            ResourceDownloader(context)
                    .download(it, getFileNameFromUrl(it), 1500000, object : DownloadCallback {
                        override fun onStart() {
                            listener?.onStart()
                        }

                        override fun onProgress(i: Int) {
                            // Clamps progress to 0..100: -5 is sent as 0 and 130 as 100.
                            when {
                                i < 0 -> {
                                    listener?.onProgress(0)
                                }
                                i > 100 -> {
                                    listener?.onProgress(100)
                                }
                                else -> {
                                    listener?.onProgress(i)
                                }
                            }
                        }

                        override fun onComplete(filePath: String) {
                            listener?.onProgress(100)
                            listener?.onComplete(filePath)
                            // Extraction runs only when a listener was given; on success,
                            // extraction is what clears the download mark.
                            listener?.let { l ->
                                extractArchive(filePath, l)
                            }
                        }

                        override fun onSuccess(downloadInfo: DownloadInfo) {
                            listener?.onSuccess(downloadInfo)
                        }

                        override fun onFailure(downloadInfo: DownloadInfo) {
                            // The mark is cleared through the listener's frame, so a later
                            // downloadFrame for this id can start again.
                            listener?.frame?.let { downloadingFrames.remove(it.frameId) }
                            listener?.onFailure(downloadInfo)
                        }

                    })
        }
    }

    /**
     * Unpacks next to the archive into a folder named after it without its extension, so
     * /dir/frame01.7z goes to /dir/frame01, where config.json and frame are then looked for.
     */
    private fun extractArchive(archiveFile: String, listener: FrameDownloadListener, deleteArchive: Boolean = true) {
        val file = File(archiveFile)
        val outDir = "${file.parent}${File.separator}${file.name.substringBeforeLast(".")}"
        Z7Extractor.extract7z(archiveFile, outDir, object : IExtractCallback {
            // Both outcomes clear the download mark before the listener is told.
            override fun onError(errorCode: Int, errorMessage: String?) {
                listener.frame?.let { downloadingFrames.remove(it.frameId) }
                listener.onExtractFailed()
            }

            override fun onSucceed() {
                listener.frame?.let { downloadingFrames.remove(it.frameId) }
                listener.onExtracted(File(outDir, "config.json"), File(outDir, "frame"))
            }
        }, deleteArchive, true)
    }

    private fun getFileNameFromUrl(zipUrl: String) = if (zipUrl.isNotBlank()) {
        // Takes the text between the last "/" and the last ".": "files/frame01.7z" gives
        // "frame01".
        zipUrl.substring(zipUrl.lastIndexOf("/") + 1, zipUrl.lastIndexOf("."))
    } else {
        // A blank URL is returned unchanged.
        zipUrl
    }

    private fun getDownloadDir(): String {
        // 1500000 is the frame resource type
        return StoreCommonUtil.getResourceDirPath(AppContext.getContext(), 1500000)
    }

    private fun parseFrameList(fromJson: Any?) {
        // Input that is not a JSONObject leaves frameMap untouched; otherwise the map is cleared
        // and rebuilt with "Original" first.
        if (fromJson is JSONObject) {
            frameMap.clear()
            frameMap["Original"] = listOf(originalFrame)
            val list = fromJson.optJSONArray("classifyList")
            list?.let {
                val length = list.length()
                for (i in 0 until length) {
                    val classifyObj = list.getJSONObject(i)
                    val classifyId = classifyObj.optInt("classifyId")
                    val classifyName = classifyObj.optString("classifyName") ?: ""
                    val framesObj = classifyObj.optJSONArray("frames")
                    // A missing frames array gives size 0, so the inner loop never runs and the
                    // null array is never read.
                    val size = framesObj?.length() ?: 0
                    val frames = mutableListOf<PhotoFrame>()
                    for (j in 0 until size) {
                        val frame = PhotoFrame(framesObj.getJSONObject(j), classifyId, classifyName)
                        frames.add(frame)
                    }
                    // Categories sharing a classifyName overwrite each other, so the later one
                    // wins.
                    frameMap[classifyName] = frames
                }
                // An empty or missing classifyList still leaves "Original" in the map but writes
                // no cache and keeps the old timestamp.
                if (length > 0) {
                    FileUtils2.writeToFile(AppContext.getContext(), fromJson.toString(), "frame_cache")
                    frameSp.edit().putLong("get_frame_data_time", System.currentTimeMillis()).apply()
                }

            }
        }
    }

    fun isOriginalType(i: Int): Boolean {
        // 1 是不加任何样式
        return i == 1
    }
}
