/*
 * Keeps three categorized lists of downloadable resources (spiral, effects, mask) and handles
 * fetching, caching and installing them. loadSpirals decides whether to use the in-memory map, the
 * on-disk JSON cache or the server, and every path ends in parseSpiralData, which rebuilds the map
 * and refreshes the disk cache and its timestamp in shared preferences. download fetches a single
 * resource's file, with spiralBeanCache stopping duplicate downloads of the same id. Spiral
 * archives are then unpacked by extractArchive, while effects and mask files are used as
 * downloaded.
 */
package defPackage

import android.content.Context
import android.util.SparseArray
import com.hzy.lib7z.IExtractCallback
import com.hzy.lib7z.Z7Extractor
import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.permission.PermissionChecker
import com.fennomex.camera.lite.utils.FileUtils2
import java.io.File
import org.json.JSONObject
import quanodor.ApiConfig
import quanodor.AppContext
import quanodor.CutoutMenuProvider
import quanodor.DownloadCallback
import quanodor.MaterialType
import quanodor.RemoteConfig
import quanodor.ResourceDownloader
import quanodor.ResourcePaths
import quanodor.UploadClient
import quanodor.UploadException

object SpiralRepository {
    // Cached lists are refreshed from the server once this interval has passed
    private val CACHE_TTL_MS: Int = RemoteConfig.getCacheHours(1) * 60 * 60 * 1000
    /**
     * Stores one last-fetch timestamp per view type, which loadSpirals compares against
     * CACHE_TTL_MS.
     */
    private val spiralSp by lazy { AppContext.get().getSharedPreferences("spiral_share_pref", Context.MODE_PRIVATE) }
    /**
     * Fixed entry that parseSpiralData puts first in the spiral and effects maps as "Original".
     */
    private val originalSpiral by lazy { SpiralResource(1600_000, "Original", 1600_000, "Original") }
    private val mMaskGallery by lazy { SpiralResource(1600_000, "Gallery", 1600_000, "Gallery") }
    /**
     * LinkedHashMap keeps categories in server order after the leading "Original" or "Gallery"
     * entry, so listNames returns keys in display order.
     */
    private val spiralMap = LinkedHashMap<String, List<SpiralResource>>()
    private val effectsMap = LinkedHashMap<String, List<SpiralResource>>()
    private val maskMap = LinkedHashMap<String, List<SpiralResource>>()
    fun loadSpirals(type: ViewType): Map<String, List<SpiralResource>> {
        var map = spiralMap
        var timeKey = "get_spiral_data_time"
        var fileName = "spiral_cache"
        var isEmpty = false
        when (type) {
            ViewType.SPIRAL -> {
                isEmpty = spiralMap.isEmpty()
                map = spiralMap
            }
            ViewType.EFFECTS -> {
                isEmpty = effectsMap.isEmpty()
                map = effectsMap
                fileName = "effects_cache"
                timeKey = "get_effects_data_time"
            }
            ViewType.MASK -> {
                isEmpty = maskMap.isEmpty()
                map = maskMap
                fileName = "mask_cache"
                timeKey = "get_mask_data_time"
            }
        }
        // With no stored timestamp, last is 0, so the elapsed time always exceeds the TTL and the
        // server branch runs.
        val last = spiralSp.getLong(timeKey, 0L)
        // Disk cache is read only when memory is empty and the cache is fresh. A non-empty map
        // with a fresh timestamp is returned untouched.
        if (isEmpty && System.currentTimeMillis() - last < CACHE_TTL_MS) {
            FileUtils2.readCache(AppContext.getApplicationContext() as Context, fileName, 10 * 1024 * 1024L)?.let {
                // Parsing cached data also rewrites the cache and resets its timestamp inside
                // parseSpiralData.
                if (it.isNotBlank()) parseSpiralData(JSONObject(it), type)
            }
        } else if (System.currentTimeMillis() - last >= CACHE_TTL_MS) {
            val url = ApiConfig.getBaseUrl() + "cut/v3/sticker/list"
            try {
                UploadClient.postJson(
                    url,
                    { it.put("classifyId", getTypeId(type)); it.put("startFrom", 0); it.put("num", -1) },
                    { ret -> parseSpiralData(ret, type) }
                )
            } catch (e: UploadException) {
                // A failed request is swallowed when memory already holds data. Only an empty map
                // falls back to disk, and it throws "no net" when there is nothing usable there.
                if (isEmpty) {
                    FileUtils2.readCache(AppContext.getApplicationContext() as Context, fileName, 10 * 1024 * 1024L)?.takeIf { it.isNotBlank() }
                        ?.let { parseSpiralData(JSONObject(it), type) } ?: throw UploadException("no net")
                }
            }
        }
        if (type == ViewType.MASK) {
            // In develop mode, Gallery goes into a new map ahead of the stored categories without
            // changing maskMap. Outside develop mode, a leftover Gallery entry is removed from
            // maskMap itself.
            if (!map.containsKey("Gallery") && CutoutMenuProvider.isCutDevelopMode()) {
                val temp = LinkedHashMap<String, List<SpiralResource>>()
                temp["Gallery"] = listOf(mMaskGallery)
                temp.putAll(map)
                return temp
            } else if (map.containsKey("Gallery") && !CutoutMenuProvider.isCutDevelopMode()) {
                map.remove("Gallery")
            }
        }
        return map
    }
    /**
     * Triggers a load when the chosen map is empty, then returns its keys in insertion order. A
     * non-null map is read but never filled, because loadSpirals only fills the repository's own
     * maps.
     */
    fun listNames(type: ViewType, map: LinkedHashMap<String, List<SpiralResource>>?): List<String> {
        val isEmpty = when (type) {
            ViewType.SPIRAL -> (map ?: spiralMap).isEmpty()
            ViewType.EFFECTS -> (map ?: effectsMap).isEmpty()
            ViewType.MASK -> (map ?: maskMap).isEmpty()
        }
        if (isEmpty) loadSpirals(type)
        return when (type) {
            ViewType.SPIRAL -> (map ?: spiralMap).keys.toList()
            ViewType.EFFECTS -> (map ?: effectsMap).keys.toList()
            ViewType.MASK -> (map ?: maskMap).keys.toList()
        }
    }
    @JvmStatic
    fun getThumbPath(url: String): String{
        return getLocalZipPath(url) + ".png"
    }
    fun getFileStem(zipUrl: String): String {
        return if (zipUrl.isBlank()) {
            zipUrl
        } else {
            zipUrl.substring(zipUrl.lastIndexOf("/") + 1, zipUrl.lastIndexOf("."))
        }
    }
    /**
     * Names the file that ResourceDownloader will write, using a .png suffix for effects and mask
     * downloads and .7z otherwise.
     */
    private fun getArchivePath(url: String, isPng: Boolean): String {
        val path = getDownloadDir() + File.separator + getFileStem(url)
        return "$path${if (isPng) ".png" else ".7z"}"
    }
    fun getLocalZipPath(zipUrl: String): String {
        return getDownloadDir() + File.separator + getFileStem(zipUrl)
    }
    private fun getDownloadDir(): String = ResourcePaths.getResourceDirPath(AppContext.get(), 1600_000)
    // Resources currently being downloaded, keyed by the hash of their id
    private val spiralBeanCache = SparseArray<SpiralResource>()
    private var permissionChecker: PermissionChecker? = null
    fun download(context: Context, spiral: SpiralResource, listener: SpiralDownloadListener?) {
        if (spiralBeanCache.get(spiral.id.hashCode()) != null) return
        val checker = permissionChecker ?: PermissionChecker().also { permissionChecker = it }
        // Returns without downloading whenever checkPermission reports true.
        if (checker.checkPermission(context)) return
        val url = spiral.downloadUrl
        // Blank URLs are rejected before the id is registered, so no entry is left behind.
        if (url.isBlank()) return
        spiralBeanCache.put(spiral.id.hashCode(), spiral)
        val isPng = spiral.stickerType == MaterialType.EFFECTS || spiral.stickerType == MaterialType.MASK
        val file = File(getArchivePath(url, isPng))
        // Deletes any earlier copy so the new download starts from an empty path.
        if (file.exists()) file.delete()
        // extractArchive later reads resource from the listener to clear the cache entry.
        listener?.resource = spiral
        val resourceType = when (spiral.stickerType) {
            MaterialType.EFFECTS -> 1610_000
            MaterialType.MASK -> 1620_000
            else -> 1600_000
        }
        ResourceDownloader(context).download(url, getFileStem(url), resourceType, object : DownloadCallback {
            override fun onStart() { listener?.onStart() }
            // Clamps reported progress to 0..100, so -5 is sent as 0 and 130 as 100.
            override fun onProgress(progress: Int) {
                when {
                    progress < 0 -> listener?.onProgress(0)
                    progress > 100 -> listener?.onProgress(100)
                    else -> listener?.onProgress(progress)
                }
            }
            override fun onDownloaded(path: String) {
                listener?.onProgress(100)
                listener?.onDownloaded(path)
                // Effects and mask files are ready as downloaded. Other types are extracted only
                // when a listener exists, and without one the entry is simply cleared.
                if (spiral.stickerType == MaterialType.EFFECTS || spiral.stickerType == MaterialType.MASK) {
                    spiralBeanCache.remove(spiral.id.hashCode())
                } else {
                    listener?.let { extractArchive(path, it) } ?: spiralBeanCache.remove(spiral.id.hashCode())
                }
            }
            override fun onPaused(info: DownloadInfo) { listener?.onPaused(info) }
            override fun onFailed(info: DownloadInfo) {
                spiralBeanCache.remove(spiral.id.hashCode())
                listener?.onFailed(info)
            }
        })
    }
    private fun extractArchive(zipPath: String, listener: SpiralDownloadListener, openFront: Boolean = true) {
        // Extracts next to the archive into a folder named after it, so /dir/foo.7z unpacks to
        // /dir/foo.
        val destDir = "${File(zipPath).parent}${File.separator}${File(zipPath).name.substringBeforeLast(".")}"
        Z7Extractor.extract7z(zipPath, destDir, object : IExtractCallback {
            // Errors still clear the entry and report onInstalled, so the caller is notified on
            // both outcomes.
            override fun onError(errorCode: Int, message: String?) { listener.resource?.id?.let { spiralBeanCache.remove(it.hashCode()) }
                listener.onInstalled() }
            override fun onSucceed() {
                listener.resource?.id?.let{ spiralBeanCache.remove(it.hashCode()) }
                // Hands over config.json and the back and front folders from the extracted
                // directory.
                listener.onFilesReady(File(destDir, "config.json"), File(destDir, "back"), File(destDir, "front"))
            }
        }, openFront, true)
    }
    /**
     * Server category id sent as classifyId in the list request.
     */
    private fun getTypeId(type: ViewType) = when (type) {
        ViewType.SPIRAL -> SPIRAL_TYPE_ID
        ViewType.EFFECTS -> EFFECTS_TYPE_ID
        ViewType.MASK -> MASK_TYPE_ID
    }
    private fun parseSpiralData(ret: Any, type: ViewType) {
        // Ignores any response that is not a JSONObject, leaving the current map unchanged.
        if (ret !is JSONObject) return
        when (type) {
            ViewType.SPIRAL -> {
                spiralMap.clear()
                spiralMap["Original"] = listOf(originalSpiral)
            }
            ViewType.EFFECTS -> {
                effectsMap.clear()
                effectsMap["Original"] = listOf(originalSpiral)
            }
            ViewType.MASK -> {
                maskMap.clear()
                // The mask map starts with Gallery only in develop mode, while the other two types
                // always start with Original.
                if (CutoutMenuProvider.isCutDevelopMode()) {
                    maskMap["Gallery"] = listOf(mMaskGallery)
                }
            }
        }
        ret.optJSONArray("classifyList")?.let { list ->
            (0 until list.length()).forEach { i ->
                val item = list.getJSONObject(i)
                val id = item.optInt("classifyId")
                // Categories with the same name overwrite one another. The last list wins but
                // keeps the first one's position in the map.
                val name = item.optString("classifyName").orEmpty()
                val stickers = item.optJSONArray("stickers")
                val data = ArrayList<SpiralResource>()
                (0 until (stickers?.length() ?: 0)).forEach { j ->
                    data.add(SpiralResource(stickers!!.getJSONObject(j), id, name, type))
                }
                when (type) {
                    ViewType.SPIRAL -> spiralMap[name] = data
                    ViewType.EFFECTS -> effectsMap[name] = data
                    ViewType.MASK -> maskMap[name] = data
                }
            }
            // Cache and timestamp are saved only for a non-empty category list, so an empty
            // response leaves the old timestamp and the next load queries the server again.
            if (list.length() > 0) {
                val (fileName, time) = when (type) {
                    ViewType.SPIRAL -> "spiral_cache" to "get_spiral_data_time"
                    ViewType.EFFECTS -> "effects_cache" to "get_effects_data_time"
                    ViewType.MASK -> "mask_cache" to "get_mask_data_time"
                }
                FileUtils2.writeCache(AppContext.get(), ret.toString(), fileName)
                spiralSp.edit().putLong(time, System.currentTimeMillis()).apply()
            }
        }
    }
    private const val SPIRAL_TYPE_ID = 10020186
    private const val EFFECTS_TYPE_ID = 10020187
    private const val MASK_TYPE_ID = 10020256
}
