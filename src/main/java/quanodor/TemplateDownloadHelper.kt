/*
 * Fetches a sticker template zip, or takes a local one, checks its hash and unzips it off the main
 * thread, then loads its config and downloads the filters and materials it needs one at a time.
 * Control goes from downloadTemplate, which re-enters itself once the zip is downloaded, through
 * unzipFile and extractZip to onUnzipSuccess, then collectTemplates and a chain of downloadNext
 * calls driven by download callbacks. The mutable fields are shared by all of these callbacks:
 * retryCount serves both the template and each item, downloadTaskId always holds the latest task,
 * and state and the listener track progress. reset cancels that task and deletes the current
 * template's zip.
 */
package quanodor

import android.content.Context
import android.util.Log
import com.apollo.downloadlibrary.DownloadManager
import com.camera.lite.business.filter.FilterDownloadListener
import com.camera.lite.business.filter.FilterManager
import com.okdownload.DownloadInfo
import com.belsaren.quanodor.free.CameraApp
import com.belsaren.quanodor.free.store.database.SolidStoreRepository
import com.fennomex.camera.lite.permission.PermissionChecker
import com.fennomex.camera.lite.reuse.FilterItem
import com.fennomex.camera.lite.utils.ToastUtils2
import defPackage.SpiralRepository
import quanodor.TemplateDownloadHelper.DownloadState.*
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.HashSet
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TemplateDownloadHelper {

    /**
     * During the template stage onProgress always gets (1, 1); during the item stage it gets the
     * zero-based index of the item starting and the number of queued items.
     */
    interface DownloadListener {
        fun onProgress(current: Int, total: Int)
        fun onFailed()
        fun onDone()
    }

    enum class DownloadState {
        DOWNLOAD_TEMPLATE, UNZIPPING, DOWNLOAD_RESOURCE, DONE, FAILED
    }

    private val tag = "TemplateDownloadHelper"
    /**
     * A limit of 1 means each download is tried at most twice: the first attempt plus one retry.
     */
    private val retryLimit = 1

    /**
     * Created on the first downloadTemplate call and reused after that.
     */
    private var permissionChecker: PermissionChecker? = null

    /**
     * Unzip coroutines are launched here, so their success and failure callbacks run on the main
     * thread.
     */
    private val mainScope: CoroutineScope by lazy {
        MainScope()
    }

    private val solidResDownload: ResourceDownloader by lazy {
        ResourceDownloader(CameraApp.getContext())
    }

    var listener: DownloadListener? = null
    /**
     * Starts as DONE, and reset sets it back to DONE.
     */
    var state: DownloadState = DONE
    var config: StickerItem? = null
    /**
     * Filled by collectTemplates and walked in order by downloadNext, with downloadIndex as the
     * cursor.
     */
    private val toDownloadList = ArrayList<StickerInfo>()

    /**
     * Reset to 0 after each successful step, so every item gets its own retry budget.
     */
    private var retryCount = 0
    private var downloadIndex = 0
    private var downloadTaskId = 0L
    private var currentTemplate: StickerInfo? = null
    private var debug = false

    /**
     * A denied permission or a blank URL returns without calling the listener. A non-blank local
     * filePath takes priority over the URL. Otherwise the zip is expected at a path derived from
     * the URL. If it is missing, it is downloaded and this method runs again, which then takes the
     * file-exists branch.
     */
    fun downloadTemplate(context: Context, template: StickerInfo) {
        val permissionChecker = (permissionChecker) ?: PermissionChecker().also { permissionChecker = it }
        if (permissionChecker.isDenied(context)) {
            return
        }

        currentTemplate = template
        val localPath = template.filePath

        if (!localPath.isBlank()) {
            unzipLocalTemplate(context, localPath)
            return
        }

        val url = template.downloadUrl
        if (url.isBlank()) {
            return
        }
        // For a URL ending in ".../abc.zip", getFileName gives "abc" and this becomes "<download
        // dir>/abc.zip".
        val file = File(url.getZipPath())
        if (file.exists()) {
            if (debug) Log.e(tag, "ResourceInfo-- fileMd5:${template.fileMd5}")
            // A null hash becomes "", which never equals a non-empty expected hash, so an
            // unreadable file is deleted and retried. A blank expected hash skips the check
            // entirely.
            val md5 = ByteEncoder.computeFileHash(file) ?: ""
            if (!template.fileMd5.isNullOrEmpty() && md5 != template.fileMd5) {
                file.delete()
                retryTemplateDownload(context, template)
                return
            }
            // Cleared before unzipping so the dependency downloads start with a full retry budget.
            retryCount = 0
            state = UNZIPPING
            listener?.onProgress(1, 1)
            // needDelete is false, so the zip stays on disk and isTemplateDownloaded can find it
            // later.
            unzipFile(file.absolutePath, false, { path ->
                onUnzipSuccess(context, path)
            }, {
                onUnzipFailure(context)
            })
        } else {
            state = DOWNLOAD_TEMPLATE
            // Uses the same 700000 value as getDownloadDir. onComplete ignores the returned path,
            // so the re-entry relies on the file being at getZipPath.
            solidResDownload.download(url, url.getFileName(), 700000, object : DownloadCallback {
                override fun onTaskId(taskId: Long) {
                    downloadTaskId = taskId
                }

                override fun onStart() {
                    if (debug) Log.d(tag, "download template start .")
                    listener?.onProgress(1, 1)
                }

                override fun onProgress(progress: Int) {
                }

                override fun onComplete(path: String) {
                    if (debug) Log.d(tag, "download template complete .")
                    // Re-entering re-checks the hash. A mismatch there deletes the file and uses
                    // up the retry.
                    downloadTemplate(context, template)
                }

                override fun onError(info: DownloadInfo) {
                    if (debug) Log.d(tag, "download template fail .")
                    retryTemplateDownload(context, template)
                }

            })
        }
    }

    /**
     * A missing local file returns silently: the listener hears nothing and the state is
     * unchanged.
     */
    private fun unzipLocalTemplate(context: Context, localPath: String) {
        val file = File(localPath)
        if (!file.exists()) return

        state = UNZIPPING
        listener?.onProgress(1, 1)
        unzipFile(file.absolutePath, false, { path ->
            onUnzipSuccess(context, path)
        }, {
            onUnzipFailure(context)
        })
    }

    /**
     * Gets the extraction folder, which is the parent of config.json. A visible template finishes
     * at once without collecting dependencies.
     */
    private fun onUnzipSuccess(context: Context, path: String) {
        state = DOWNLOAD_RESOURCE
        config = StickerTemplateHelper.loadTemplate(path)
        config?.sticker = currentTemplate

        if (config == null) {
            listener?.onFailed()
        } else {
            if (config!!.visible) {
                state = DONE
                listener?.onDone()
            } else {
                // collectTemplates clears the list and rebuilds it from this config. An empty
                // result means everything is already local.
                collectTemplates(context, config)
                if (toDownloadList.isNotEmpty()) {
                    downloadIndex = 0
                    downloadNext(context)
                } else {
                    state = DONE
                    listener?.onDone()
                }
            }
        }
    }

    /**
     * The zip is left in place here. Only an exception inside unzipFile deletes it.
     */
    private fun onUnzipFailure(context: Context) {
        state = FAILED
        listener?.onFailed()

        if (debug) {
            ToastUtils2.show(context, "模版压缩包无法解压，请检查模版zip")
        }
    }

    /**
     * Only URLs starting with "http" are considered, and a local filePath is ignored. With an
     * expected hash the file must match it; without one, the file only has to exist.
     */
    fun isTemplateDownloaded(template: StickerInfo?): Boolean {
        if (template != null) {
            val url = template.downloadUrl
            if (!url.isBlank() && url.startsWith("http")) {
                val file = File(url.getZipPath())
                if (file.exists()) {
                    if (debug) Log.e(tag, "ResourceInfo- isDownloadTemplate fileMd5:${template.fileMd5}")
                    if (!template.fileMd5.isNullOrEmpty()) {
                        val md5 = ByteEncoder.computeFileHash(file) ?: ""
                        return md5 == template.fileMd5
                    } else {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Clearing the listener means callbacks from a download that is still finishing report
     * nothing. The current zip is deleted even if it was complete, so the next downloadTemplate
     * call downloads it again.
     */
    fun reset() {
        if (downloadTaskId > 0) {
            val download = DownloadManager.getInstance(CameraApp.getContext())
            download.cancel(downloadTaskId)
            download.remove(downloadTaskId)
            downloadTaskId = 0
        }
        listener = null
        state = DONE
        config = null
        retryCount = 0
        downloadIndex = 0
        if (currentTemplate != null) {
            currentTemplate!!.downloadUrl?.let {
                val file = File(it.getZipPath())
                if (file.exists()) {
                    file.delete()
                }
                currentTemplate = null
            }
        }

    }

    /**
     * With retryLimit 1, the first failure (count 0→1) downloads again, and the second failure
     * sets FAILED and calls onFailed.
     */
    private fun retryTemplateDownload(context: Context, template: StickerInfo) {
        if (retryCount < retryLimit) {
            retryCount++
            if (debug) Log.e(tag, "retryDownload retryTime:$retryCount")
            downloadTemplate(context, template)
        } else {
            if (debug) Log.e(tag, "retryTime >= RETRY_TIME,download onError")
            state = FAILED
            listener?.onFailed()
        }
    }

    /**
     * Extraction runs on the IO dispatcher and the callbacks run back on Main. A missing
     * config.json after a clean extraction calls onFailure but keeps the zip.
     */
    fun unzipFile(zipFilePath: String, needDelete: Boolean, onSuccess: ((String) -> Unit)?, onFailure: (() -> Unit)?) {
        mainScope.launch(Dispatchers.Main) {
            try {
                val configFile = withContext(Dispatchers.IO) {
                    extractZip(zipFilePath, needDelete)
                }
                if (configFile.exists()) {
                    onSuccess?.invoke(configFile.parent)
                } else {
                    onFailure?.invoke()
                }
            } catch (ex: Exception) {
                if (debug) Log.d(tag, "createNewFile 失败 ${ex.message}")
                // Any thrown error deletes the zip, unless it is the current template's local file,
                // so the next downloadTemplate call downloads it again instead of reusing it.
                val file = File(zipFilePath)
                if (file.exists() && file.absolutePath != currentTemplate?.filePath?.let { File(it).absolutePath }) {
                    file.delete()
                }
                onFailure?.invoke()
            }
        }

    }

    /**
     * The output folder sits beside the zip and is named after it minus the last extension, so
     * "/d/abc.zip" extracts into "/d/abc". On a repeat extraction, the folder's direct children
     * are deleted first.
     */
    private fun extractZip(zipFilePath: String, needDelete: Boolean): File {
        val zipFile = File(zipFilePath)
        val dir = zipFile.parent + File.separator
        val saveDir = "${dir}${zipFile.name.substringBeforeLast(".")}"
        val outDir = File(saveDir)

        if (!outDir.exists()) {
            outDir.mkdirs()
        } else {
            val files = outDir.listFiles()
            files.forEach { file ->
                file.delete()
            }
        }

        // The trailing separator stops a sibling such as "/d/abc2" from passing the prefix check
        // against "/d/abc/".
        val outDirPath = outDir.canonicalPath + File.separator
        ZipFile(zipFile).use { zi ->
            val entries = Collections.list(zi.entries())
            entries.forEach { e ->
                // skip entries that would escape the output directory
                val toWrite = File(outDir, e.name)
                if (!toWrite.canonicalPath.startsWith(outDirPath)) {
                    return@forEach
                }

                if (!e.isDirectory) {
                    toWrite.parentFile?.mkdirs()
                    // createNewFile returns false if the file already exists, so a repeated entry
                    // name keeps only its first copy.
                    if (toWrite.createNewFile()) {
                        var from: BufferedInputStream? = null
                        var to: BufferedOutputStream? = null
                        try {
                            from = zi.getInputStream(e).buffered()
                            to = FileOutputStream(toWrite).buffered()
                            val byteArray = ByteArray(1024 * 1024)
                            var j: Int
                            while (from.read(byteArray).also { j = it } != -1) {
                                to.write(byteArray, 0, j)
                            }
                        } catch (ex: Exception) {
                            if (debug) Log.d(tag, "解压 zip失败 ${ex.message}")
                        } finally {
                            from?.close()
                            to?.close()
                        }
                    }
                }
            }
        }

        if (needDelete) {
            zipFile.delete()
        }

        // The path is returned whether or not the file exists; unzipFile checks it.
        return File("${saveDir}${File.separator}config.json")
    }

    /**
     * Queues a filter only if FilterManager knows its id and has no onLineFilterPath for it. The
     * set keeps each id to a single entry, which is stored as its string form with the filter flag
     * set.
     */
    private fun addFilterTemplate(item: FilterItem?, added: MutableSet<Int>) {
        item?.let { filterItem ->
            val id = filterItem.id
            val filter = FilterManager.findFilter(id)

            if (filter != null && filter.onLineFilterPath.isNullOrEmpty()) {
                if (added.add(id)) {
                    toDownloadList.add(StickerInfo(id.toString(), true))
                }
            }
        }
    }

    /**
     * Builds the queue in this order: the unlock material, the unlock condition's first filter,
     * the first filter of its first mask, then each prop's first filter, mask filter and material.
     * Filter ids are de-duplicated across all of these, but materials are not.
     */
    fun collectTemplates(context: Context, templateItem: StickerItem?) {
        if (templateItem == null) return

        downloadIndex = 0
        toDownloadList.clear()

        val unlockCondition = templateItem.unlockCondition
        if (unlockCondition != null) {
            unlockCondition.material?.let { material ->
                val m = SolidStoreRepository.findMaterial(context, material.id)
                val localPath = m?.localPath
                // A material with a known local path is not queued; its filePath is pointed at the
                // stored copy instead.
                if (localPath == null) {
                    toDownloadList.add(material)
                } else {
                    material.filePath = localPath
                }
            }
        }

        val filters = HashSet<Int>() // 用来检测Filter是否重复

        // Filter 以第一个为准
        unlockCondition?.filters?.let {
            if (it.isNotEmpty()) {
                addFilterTemplate(it[0], filters)
            }
        }

        unlockCondition?.masks?.let {
            if (it.isNotEmpty()) {
                it[0].filters?.let { maskFilters ->
                    if (maskFilters.isNotEmpty()) {
                        addFilterTemplate(maskFilters[0], filters)
                    }
                }
            }
        }

        templateItem.props?.forEach { prop ->
            // Filter 以第一个为准
            prop.filters?.let {
                // Same rule as addFilterTemplate, written inline: known filters without an
                // onLineFilterPath are queued once.
                if (it.isNotEmpty()) {
                    val filterItem = it[0]
                    val id = filterItem.id
                    val filter = FilterManager.findFilter(id)
                    val inPackage = (filter != null && !filter.onLineFilterPath.isNullOrEmpty())
                    if (filter != null && !inPackage) {
                        if (filters.add(id)) {
                            toDownloadList.add(StickerInfo(id.toString(), true))
                        }
                    }
                }
            }

            prop.masks?.let {
                if (it.isNotEmpty()) {
                    it[0].filters?.let { maskFilters ->
                        if (maskFilters.isNotEmpty()) {
                            addFilterTemplate(maskFilters[0], filters)
                        }
                    }
                }
            }

            // 贴纸
            prop.material?.let { m ->
                if (!m.id.isNullOrEmpty() && !m.downloadUrl.isNullOrEmpty()) {
                    // EFFECTS and MASK materials count as present if a file exists at their thumb
                    // path; other materials are looked up in the store. A stored record with a
                    // null localPath is neither queued nor assigned.
                    if (m.stickerType == MaterialType.EFFECTS || m.stickerType == MaterialType.MASK) {
                        val file = File(SpiralRepository.getThumbPath(m.downloadUrl))
                        if (file.exists()) {
                            m.filePath = file.absolutePath
                        } else {
                            toDownloadList.add(m)
                        }
                    } else {
                        val filterInLocal = SolidStoreRepository.findMaterial(context, m.id)
                        if (filterInLocal == null) {
                            toDownloadList.add(m)
                        } else {
                            val localPath = filterInLocal.localPath
                            if (localPath != null) {
                                m.filePath = localPath
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each success or skip advances downloadIndex and calls this again from the callback, so items
     * download strictly one after another. Reaching the end calls onDone.
     */
    fun downloadNext(context: Context) {
        if (downloadIndex >= toDownloadList.size) {
            listener?.onDone()
            return
        }

        val template = toDownloadList[downloadIndex]

        if (template.isFilter) {
            val filter = FilterManager.findFilter(template.id.toInt())
            filter?.let {
                val filterDownloadListener = object : FilterDownloadListener() {
                    override fun onInstalled(configPath: File, zipPath: File) {
                        downloadIndex++
                        retryCount = 0
                        downloadNext(context)
                    }

                    override fun onTaskId(taskId: Long) {
                        downloadTaskId = taskId
                    }

                    override fun onStart() {
                        startTime = System.currentTimeMillis()
                        statisticsSource = "template"
                        listener?.onProgress(downloadIndex, toDownloadList.size)
                    }

                    // Handled like onError below: the same item is tried once more, and then
                    // skipped.
                    override fun onPrepare() {
                        if (retryCount < retryLimit) {
                            retryCount++
                        } else {
                            downloadIndex++
                            retryCount = 0
                        }
                        downloadNext(context)
                    }

                    override fun onProgress(rate: Int) {
                    }

                    override fun onComplete(path: String?) {
                    }
                }
                FilterManager.downloadFilter(context, filter, filterDownloadListener)
            }
        } else {
            val downloadCallback = object : DownloadCallback {
                override fun onTaskId(taskId: Long) {
                    downloadTaskId = taskId
                }

                override fun onStart() {
                    listener?.onProgress(downloadIndex, toDownloadList.size)
                }

                override fun onProgress(progress: Int) {

                }

                override fun onComplete(downloadPath: String) {
                    // Marks the material as fetched and records where it was saved, so the loaded
                    // config can use it.
                    template.checked = true
                    template.filePath = downloadPath
                    downloadIndex++
                    retryCount = 0
                    downloadNext(context)
                }

                override fun onError(downloadInfo: DownloadInfo) {
                    // Example: the first error raises retryCount from 0 to 1 and repeats the same
                    // item. A second error moves to the next item and resets the count. A skipped
                    // item is not reported, and the chain still ends with onDone.
                    if (retryCount < retryLimit) {
                        retryCount++
                    } else {
                        downloadIndex++
                        retryCount = 0
                    }
                    downloadNext(context)
                }
            }

            // EFFECTS and MASK go through solidResDownload with their own type values; every other
            // material goes through StoreDownloader with source "template".
            if (template.stickerType == MaterialType.EFFECTS || template.stickerType == MaterialType.MASK) {
                val type = if (template.stickerType == MaterialType.EFFECTS)
                    1610000
                else 1620000
                solidResDownload.download(template.downloadUrl, template.downloadUrl.getFileName(), type, downloadCallback)
            } else {
                StoreDownloader().startStickerDownload(context, template, "template", downloadCallback)
            }
        }
    }

    /**
     * Pairs with getTemplateDir: ".../abc.zip" maps to "<download dir>/abc.zip", the same base as
     * the extraction folder.
     */
    private fun String.getZipPath(): String {
        return this.getTemplateDir() + ".zip"
    }

    private fun String.getTemplateDir(): String {
        return "${getDownloadDir()}${File.separator}${this.getFileName()}"
    }

    /**
     * Returns the text between the last "/" and the last ".", for example ".../abc.zip" gives
     * "abc". A blank string is returned as is.
     */
    private fun String.getFileName(): String {
        if (this.isBlank()) {
            return this
        }
        val start = this.lastIndexOf("/") + 1
        val end = this.lastIndexOf(".")
        return substring(start, end)
    }

    /**
     * Every template zip is placed under the resource folder for type 700000.
     */
    private fun getDownloadDir(): String {
        return ResourcePaths.getResourceDirPath(CameraApp.getContext(), 700000)
    }
}
