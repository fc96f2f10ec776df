package quanodor

import android.content.Context
import java.io.File

/**
 * Text cache of the store's answers: one file a key under cacheDir/store_cache. When the folder
 * grows past 10 MB, the oldest files go first, so an entry can be gone while its timestamp stays.
 */
class CacheManager private constructor(context: Context) {
    private val dir = File(context.cacheDir, "store_cache")

    fun put(key: String, data: String) {
        dir.mkdirs()
        File(dir, key).writeText(data)
        trim()
    }

    fun get(key: String?): String? {
        if (key == null) return null
        val file = File(dir, key)
        return if (file.isFile) file.readText() else null
    }

    fun getString(key: String): String? = get(key)

    /** Path of the folder holding the store's cached answers. */
    fun storeCacheDir(): String? = dir.absolutePath

    fun remove(key: String?) {
        if (key != null) File(dir, key).delete()
    }

    private fun trim() {
        val files = dir.listFiles()?.sortedBy { it.lastModified() } ?: return
        var size = files.sumOf { it.length() }
        for (file in files) {
            if (size <= MAX_SIZE) break
            size -= file.length()
            file.delete()
        }
    }

    companion object {
        private const val MAX_SIZE = 10L * 1024 * 1024
        @Volatile
        private var instance: CacheManager? = null

        @JvmStatic
        fun getInstance(context: Context): CacheManager =
            instance ?: synchronized(this) {
                instance ?: CacheManager(context.applicationContext).also { instance = it }
            }
    }
}
