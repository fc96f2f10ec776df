package quanodor

import android.content.Context
import java.io.File

/**
 * Named disk-cache folders under the app's cache dir (BitmapDiskCache keeps its layer bitmaps in
 * the one named BitmapDiskCache.CACHE_NAME). Null when the app has no cache dir.
 */
object DiskCacheHelper {
    @JvmStatic
    fun getDir(context: Context, name: String): File? {
        val root = context.cacheDir ?: return null
        return File(root, name)
    }
}
