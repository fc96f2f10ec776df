package quanodor

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * The app's config files: a copy in the files dir's "config" folder (as updated) wins over the
 * one shipped in assets.
 */
object AssetUtils {

    @JvmStatic
    fun getFile(context: Context, name: String): File {
        val file = File(File(context.filesDir, "config"), name)
        if (!file.exists()) {
            try {
                context.assets.open(name).use { input ->
                    file.parentFile?.mkdirs()
                    file.outputStream().use { input.copyTo(it) }
                }
            } catch (ignored: java.io.IOException) {
                // not shipped either: the file stays absent
            }
        }
        return file
    }

    @JvmStatic
    fun openStream(context: Context, name: String): InputStream {
        val file = File(File(context.filesDir, "config"), name)
        return if (file.isFile) FileInputStream(file) else context.assets.open(name)
    }
}
