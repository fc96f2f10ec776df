/*
 * Unpacks an archive into a folder beside it that is named after the archive, and checks whether a
 * folder holds a face resource set. extract gets its target from getExtractDir, which creates the
 * folder when it is absent, so the extractor always receives a directory that exists.
 */
package quanodor

import android.text.TextUtils
import com.hzy.lib7z.IExtractCallback
import com.hzy.lib7z.Z7Extractor
import java.io.File

object ArchiveExtractor {

    fun extract(filePath: String) {
        val extractDir = getExtractDir(filePath)
        Z7Extractor.extract7z(filePath, extractDir.absolutePath, ExtractCallbackAdapter(), false, true)
    }

    fun getExtractDir(filePath: String): File {
        val file = File(filePath)
        // The folder is a sibling of the archive: for /a/b/pack.7z it is /a/b/pack.
        val extractDir = File(file.parent, getBaseName(file))
        if (!extractDir.exists()) {
            extractDir.mkdirs()
        }
        return extractDir
    }

    fun isFaceResourceReady(filePath: String): Boolean {
        val file = File(filePath)
        // filePath is read as a directory here, and the result is true only when all three files
        // exist under its faceres subfolder.
        val hasFaceShow = File(file, "faceres/face_show.webp").exists()
        val hasFaceBg = File(file, "faceres/face_bg.webp").exists()
        val hasFaceInfo = File(file, "faceres/face_info.json").exists()
        return hasFaceShow && hasFaceBg && hasFaceInfo
    }

    private fun getBaseName(file: File): String {
        var name = file.name
        if (!TextUtils.isEmpty(name)) {
            // Cuts the name at the first dot, so "pack.v2.7z" gives "pack".
            name = name.substring(0, name.indexOf("."))
        }
        return name
    }

    class ExtractCallbackAdapter : IExtractCallback {

        override fun onError(errorCode: Int, message: String) {
        }

        override fun onSucceed() {
        }
    }
}
