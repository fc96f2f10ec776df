/*
 * Saves, zips, lists and deletes cut templates on disk. saveTemplate picks a folder under
 * getTemplateRoot, writes a preview image, a config text and every bitmap of the StickerItem into
 * a temporary template subfolder, zips that subfolder to template.zip beside the preview, then
 * deletes it. listTemplates scans the root for folders holding both preview.jpg and template.zip
 * and sorts them newest first by the timestamp in the folder name. ensureDir, writeTextFile and
 * deleteFile also serve the cache and counter code.
 */
package com.fennomex.camera.lite.utils

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Environment
import android.text.TextUtils
import com.belsaren.quanodor.free.CameraApp
import com.fennomex.camera.lite.R
import quanodor.BitmapSaver
import quanodor.CutoutMenuProvider
import quanodor.LocalTemplateBean
import quanodor.StickerItem
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class TemplateStore {
    companion object Helper {
        fun saveTemplate(toSave: StickerItem?, isProp: Boolean) {
            if (null == toSave) {
                return
            }
            val rootDir = ensureDir(getTemplateRoot())
            if (null != rootDir) {
                // In develop mode each save gets a new timestamped folder; otherwise the folder is
                // keyed by sticker id, or the current millis when the id is null, and its old
                // files are cleared so a re-save replaces the earlier template.
                val needTemplateName = CutoutMenuProvider.isCutDevelopMode()
                val targetDir = if (!needTemplateName) getTemplateDir(toSave.sticker?.id
                        ?: System.currentTimeMillis().toString()) else ensureDir(rootDir + File.separator + getTemplateName())
                // Set before writing; it names the archive produced below, since zipDirectory
                // appends .zip to targetDir/template.
                toSave.extraId = targetDir + File.separator + "template.zip"
                if (!needTemplateName) {
                    File(targetDir!!).listFiles()?.forEach {
                        it?.delete()
                    }
                }
                val templateDir = ensureDir(targetDir + File.separator + "template")
                saveBitmap(targetDir, toSave.thumbnail, "preview.jpg", Bitmap.CompressFormat.JPEG)
                writeTextFile(templateDir, "config.json", toSave.title)
                saveBitmap(templateDir, toSave.unlockCondition?.background, toSave.unlockCondition?.backgroundName)
                toSave.unlockCondition?.masks?.forEach { mask ->
                    saveBitmap(templateDir, mask?.bitmap, mask?.fileName)
                }
                toSave.props?.forEach {
                    it.masks?.forEach { mask ->
                        saveBitmap(templateDir, mask?.bitmap, mask?.fileName)
                    }
                    // When saving as a prop, stickers of type 1 are stored tinted with the
                    // half_black_translucent color in place of their own bitmap.
                    if (isProp && it.sticker.type == 1) {
                        val color = CameraApp.getGlobalContext().resources.getColor(R.color.half_black_translucent)
                        val halfAlphaBitmap = BitmapSaver.tintBitmap(it.bitmap, color)
                        saveBitmap(templateDir, halfAlphaBitmap, it.fileName)
                    } else {
                        saveBitmap(templateDir, it.bitmap, it.fileName)
                    }
                }
                zipDirectory(templateDir, "$targetDir${File.separator}template")
                // Removing the unzipped folder leaves only preview.jpg and template.zip, the pair
                // listTemplates requires.
                deleteFile(templateDir, true)
            }
        }

        fun getTemplateRoot(): String? {
            // Outside develop mode templates live in internal storage; in develop mode they go to
            // shared external storage, or null when it is not mounted.
            return if (!CutoutMenuProvider.isCutDevelopMode()) {
                CameraApp.getGlobalContext().filesDir.path + File.separator + "cut_template"
            } else if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
                "${Environment.getExternalStorageDirectory().path}${File.separator}cut_template"
            else null
        }

        fun ensureDir(path: String?): String? {
            return if (null == path) {
                null
            } else if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                null
            } else {
                val dir = File(path)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                dir.absolutePath
            }
        }

        fun getTemplateDir(templateId: String): String? {
            val rootDir = ensureDir(getTemplateRoot()) ?: return null
            return "${rootDir}${File.separator}template_$templateId"
        }

        fun getTemplateName(): String {
            val date = getTimestamp()
            return "template-$date"
        }

        /**
         * Does nothing when any argument is null, replaces an existing file and compresses at
         * quality 80, as WEBP unless another format is given; I/O errors are printed and
         * swallowed.
         */
        private fun saveBitmap(dir: String?, bitmap: Bitmap?, fileName: String?, format:Bitmap.CompressFormat = Bitmap.CompressFormat.WEBP) {
            if (null == dir || null == fileName || null == bitmap) {
                return
            }
            val file = File("${dir}${File.separator}${fileName}")
            if (file.exists()) {
                file.delete()
            }
            try {
                val fos = FileOutputStream(file)
                if (bitmap.compress(format, 80, fos)) {
                    fos.flush()
                    fos.close()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        fun writeTextFile(dir: String?, fileName: String?, text: String?) {
            if (null == dir || null == fileName || null == text) return
            val path = dir + File.separator + fileName
            val file = File(path)
            // A new file is written only if createNewFile reports that it created it; an existing
            // file is overwritten in full.
            if (!file.exists()) {
                try {
                    val newCreated = file.createNewFile()
                    if (newCreated) {
                        file.writeText(text)
                    }
                } catch (e: IOException) {
                    return
                }
            } else {
                file.writeText(text)
            }
        }

        @SuppressLint("SimpleDateFormat")
        private fun getTimestamp(): String {
            // Has no year, matching the pattern parseDate uses, so templates order by month
            // through seconds only.
            return java.text.SimpleDateFormat("MM-dd HH:mm:ss").format(Date())
        }

        fun zipDirectory(sourceFileDir: String?, targetZipFile: String?) {
            if (null == sourceFileDir || null == targetZipFile) return
            try {
                val compressSource = sourceFileDir
                val outputStream = ZipOutputStream(FileOutputStream(java.io.File(targetZipFile + ".zip")))
                val zipSourceFile = File(compressSource)
                addToZip(zipSourceFile.parent + File.separator, zipSourceFile.name, outputStream)
                outputStream.finish()
                outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun addToZip(sourceFileDirPath: String?, fileName: String?, outputStream: ZipOutputStream?) {
            if (null == outputStream || null == sourceFileDirPath || null == fileName) return
            try {
                // Entries take the bare file name at each level, not the path from the zipped
                // folder, so files in nested folders land at the top of the archive; an empty
                // directory becomes one entry ending in the separator.
                val sourceFile = File(sourceFileDirPath + fileName)
                if (sourceFile.isFile) {
                    val zipEntry = ZipEntry(fileName)
                    val inputStream = FileInputStream(sourceFile)
                    outputStream.putNextEntry(zipEntry)
                    var len: Int
                    val buffer = ByteArray(2048)
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        outputStream.write(buffer, 0, len)
                    }
                    outputStream.closeEntry()
                } else {
                    val fileList = sourceFile.list()
                    if (fileList.isNullOrEmpty()) {
                        outputStream.putNextEntry(ZipEntry(fileName + File.separator))
                        outputStream.closeEntry()
                    }
                    fileList?.forEach {
                        addToZip(sourceFileDirPath + fileName + File.separator, it, outputStream)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun deleteFile(filePath: String?, isDeleteSourceDir: Boolean) {
            if (TextUtils.isEmpty(filePath)) {
                return
            }

            try {
                val fileObj = File(filePath!!)
                // Children are deleted depth first along with their own folders; the starting
                // folder is removed only when isDeleteSourceDir is true and it ended up empty, so
                // a folder with an undeletable child survives.
                if (fileObj.isDirectory) {
                    fileObj.listFiles()?.forEach {
                        deleteFile(it?.absolutePath ?: "", true)
                    }
                }
                if (isDeleteSourceDir) {
                    if (!fileObj.isDirectory) {
                        fileObj.delete()
                    } else {
                        if (fileObj.listFiles().isEmpty()) {
                            fileObj.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun listTemplates(): MutableList<LocalTemplateBean>? {
            val rootPath = getTemplateRoot() ?: return null
            val rootFile = File(rootPath)
            if (!rootFile.exists() || !rootFile.isDirectory) {
                return null
            }
            val list = rootFile.listFiles()
            val templateList = arrayListOf<LocalTemplateBean>()
            list?.forEach {
                if (it?.isDirectory == true) {
                    val nameFile = it.absolutePath + File.separator + "preview.jpg"
                    val zipFile = it.absolutePath + File.separator + "template.zip"
                    if ((!File(nameFile).exists()) || (!File(zipFile).exists())) {
                        return@forEach
                    }
                    val item = LocalTemplateBean()
                    val path = it.path
                    // The date is everything after the first hyphen in the full path, so a
                    // develop-mode folder template-<timestamp> yields the timestamp as long as no
                    // earlier part of the path has a hyphen.
                    if (path.contains("-")) {
                        val date = path.substring(path.indexOf("-") + 1)
                        item.date = date
                    }
                    item.name = nameFile
                    item.zipPath = zipFile
                    templateList.add(item)
                }
            }

            try {
                // If sorting throws, the exception is dropped and the list is still returned.
                templateList.sortWith(DateComparator)
            } catch (ex: Exception) {
                //java.lang.IllegalArgumentException: Comparison method violates its general contract!
            }
            return templateList
        }

        fun parseDate(dateString: String): Long {
            return try {
                // Any parse failure returns 0, which ranks that template as the oldest.
                SimpleDateFormat("MM-dd HH:mm:ss").parse(dateString).time
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        }

        private object DateComparator : Comparator<LocalTemplateBean> {
            override fun compare(o1: LocalTemplateBean, o2: LocalTemplateBean): Int {
                return compareByDate(o1, o2)
            }

            private fun compareByDate(c1: LocalTemplateBean, c2: LocalTemplateBean): Int {
                val time1 = parseDate(c1.date)
                val time2 = parseDate(c2.date)
                // Later times sort first; equal times return 1, not 0.
                return if (time1 > time2) -1 else 1
            }
        }
    }
}
