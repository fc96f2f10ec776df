/*
 * Downloads a story template archive, reports progress clamped to 0..100 to a FileCallback, then
 * extracts the archive off the main thread and hands back its config.json. The zip path, template
 * folder and config path all come from one name cut from the template URL, under a root folder
 * from StoreCommonUtil, so the methods agree on locations. Extraction runs in a lazily created
 * MainScope, with file work on Dispatchers.IO and callbacks on the main dispatcher. Helpers read a
 * config file as text, save bitmaps into a history folder and check whether a package is
 * installed.
 */
package quanodor

import android.content.Context
import android.graphics.Bitmap
import com.okdownload.DownloadInfo
import com.ellevan.bean.Story
import com.fennomex.camera.lite.permission.PermissionChecker
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object StoryDownloader {
    private var permissionChecker: PermissionChecker? = null
    private val mainScope: CoroutineScope by lazy { MainScope() }

    @JvmStatic
    fun download(context: Context, story: Story, callback: FileCallback?) {
        if (permissionChecker == null) {
            permissionChecker = PermissionChecker()
        }
        // When permission is denied, the download is dropped without any callback.
        if (permissionChecker!!.isDenied(context)) {
            return
        }
        // A null or blank templateUrl likewise returns without calling back.
        story.templateUrl?.let { templateUrl ->
            if (templateUrl.isBlank()) {
                return
            }
            // Any zip left by an earlier download at the derived zip path is removed first.
            val file = File(getZipPath(templateUrl))
            if (file.exists()) {
                file.delete()
            }
            // 700000: story template item type
            ResourceDownloader(context).download(templateUrl,
                getTemplateName(templateUrl),
                700000,
                object : DownloadCallback {
                    override fun onStart() {
                        callback?.onDownloadStart()
                    }

                    override fun onProgress(progress: Int) {
                        // Progress is clamped to 0..100, so -5 is reported as 0 and 130 as 100.
                        if (progress < 0) {
                            callback?.onProgress(0)
                        } else if (progress > 100) {
                            callback?.onProgress(100)
                        } else {
                            callback?.onProgress(progress)
                        }
                    }

                    // The callback first gets the downloaded path as a String; extraction, and the
                    // later onFileReady with the config File, happen only when a callback was
                    // supplied.
                    override fun onSuccess(filePath: String) {
                        callback?.onProgress(100)
                        callback?.onFileReady(filePath)
                        callback?.let {
                            launchUnzip(filePath, it)
                        }
                    }

                    override fun onFailed(info: DownloadInfo?) {
                        callback?.onFailed(info)
                    }

                    override fun onError(downloadInfo: DownloadInfo) {
                        callback?.onError(downloadInfo)
                    }
                })
        }
    }

    fun getZipPath(templateUrl: String): String {
        return "${getTemplateDir(templateUrl)}.zip"
    }

    @JvmStatic
    fun getTemplateDir(templateUrl: String): String {
        val root = getTemplateRoot()
        return root + File.separator + getTemplateName(templateUrl)
    }

    /**
     * Takes the text between the last slash and the last dot, so a URL ending in /templates/t1.zip
     * yields t1; a blank URL is returned unchanged.
     */
    private fun getTemplateName(templateUrl: String) = if (templateUrl.isBlank()) templateUrl else templateUrl.run {
        substring(lastIndexOf("/") + 1, lastIndexOf("."))
    }

    fun getTemplateRoot(): String {
        // 700000: story template item type
        return StoreCommonUtil.getDownloadDirPath(AppContext.get(), 700000)
    }

    @JvmStatic
    fun getHistoryRoot(): String {
        // 700001: story history item type
        return StoreCommonUtil.getDownloadDirPath(AppContext.get(), 700001)
    }

    @JvmStatic
    fun getConfigPath(templateUrl: String): String {
        return getTemplateDir(templateUrl) + File.separator + "config.json"
    }

    @JvmStatic
    @Throws(java.io.IOException::class)
    fun readConfigFile(configFile: File): String {
        // Missing, unreadable and failed reads all return an empty string, so callers cannot tell
        // them apart from an empty file.
        if (!configFile.exists()) {
            return ""
        }
        if (!configFile.canRead()) {
            return ""
        }
        return try {
            configFile.readText()
        } catch (e: Exception) {
            ""
        }
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, extension: String?): String {
        if (bitmap == null) {
            return ""
        }
        // Returns the absolute path of the saved file, or an empty string for a null bitmap or any
        // exception.
        return try {
            val root = File(getHistoryRoot())
            if (!root.exists()) {
                root.mkdirs()
            }
            // With extension png the name looks like 123_c.png, where the number is the current
            // time in milliseconds.
            val fileName = if (extension.isNullOrBlank()) "" else "${System.currentTimeMillis()}_c.$extension"
            val file = File(root, fileName)
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            BitmapSaver.save(bitmap, file.absolutePath)
            file.absolutePath
        } catch (e: Exception) {
            return ""
        }
    }

    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        return if (context == null || packageName.isNullOrBlank()) {
            false
        } else try {
            val pm = context.packageManager
            // getPackageInfo throws when the package is unknown, and the catch turns that into
            // false.
            val packageInfo = pm.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Extracts zipPath into a sibling folder named after the zip without its extension, for
     * example .../t1.zip into .../t1; when the zip lies at getZipPath, that folder is
     * getTemplateDir, so getConfigPath points at the extracted config.json.
     */
    private fun launchUnzip(zipPath: String, callback: FileCallback, deleteZipFile: Boolean = true) {
        mainScope.launch(Dispatchers.Main) {
            try {
                val file = withContext(Dispatchers.IO) {
                    val zipFile = File(zipPath)
                    val unzipDir = zipFile.parent + File.separator + zipFile.name.substringBeforeLast(".")
                    val dir = File(unzipDir)

                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    // The trailing separator keeps a sibling such as .../t1x from passing the
                    // prefix check below.
                    val dirPath = dir.canonicalPath + File.separator
                    val zip = ZipFile(zipFile)
                    val entries = zip.entries()
                    while (entries.hasMoreElements()) {
                        val zipEntry = entries.nextElement()
                        // skip directories and entries that climb out of the target folder
                        if (!zipEntry.name.contains("../") && !zipEntry.isDirectory) {
                            val target = File(dir, zipEntry.name)
                            target.parentFile?.mkdirs()
                            // An entry whose canonical path leaves the folder is skipped, and
                            // createNewFile returns false for an existing file, so files already
                            // on disk are not overwritten.
                            if (target.canonicalPath.startsWith(dirPath) && target.createNewFile()) {
                                var input: BufferedInputStream? = null
                                var output: BufferedOutputStream? = null
                                try {
                                    input = zip.getInputStream(zipEntry).buffered()
                                    output = FileOutputStream(target).buffered()
                                    // Copies in 1 MiB chunks until read returns -1.
                                    val buffer = ByteArray(1048576)
                                    var length = 0
                                    while (input.read(buffer).also { length = it } != -1) {
                                        output.write(buffer, 0, length)
                                    }
                                } catch (e: Exception) {
                                    // a failed entry is skipped
                                } finally {
                                    input?.close()
                                    output?.close()
                                }
                            }
                        }
                    }
                    // By default the archive is deleted once every entry has been tried, whether
                    // or not each copy succeeded.
                    if (deleteZipFile) {
                        zipFile.delete()
                    }
                    File(unzipDir + File.separator + "config.json")
                }
                // If config.json is absent after extraction, or anything above throws, onStart is
                // called instead of onFileReady.
                if (file.exists()) {
                    callback.onFileReady(file)
                } else {
                    callback.onStart()
                }
            } catch (e: Exception) {
                callback.onStart()
            }
        }
    }
}
