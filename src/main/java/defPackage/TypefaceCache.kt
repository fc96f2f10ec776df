/*
 * Loads font files by name from the app's files/fonts directory and keeps up to 16 typefaces in a
 * process-wide LRU cache.
 */
package defPackage

import android.content.Context
import android.graphics.Typeface
import android.util.LruCache

/**
 * 缓存字体，防止重复加载字体
 */
class TypefaceCache {

    companion object Loader {
        private val cache = LruCache<String, Typeface>(16)

        fun loadTypeface(context: Context, typeName: String?): Typeface? {
            // Null or empty names return null without touching the disk.
            if (typeName.isNullOrEmpty()) {
                return null
            }
            var typeface: Typeface? = cache[typeName]
            if (typeface == null) {
                typeface = try {
                    Typeface.createFromFile("${context.filesDir.path}/fonts/${typeName}")
                } catch (ex: Exception) {
                    return null
                }
                cache.put(typeName, typeface)
            }
            return typeface
        }

        fun clearCache() {
            cache.evictAll()
        }
    }

}
