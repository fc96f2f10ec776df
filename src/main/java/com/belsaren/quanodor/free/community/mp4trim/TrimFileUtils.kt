/*
 * Helpers for trimming: formatting durations, locating the cache folder for trimmed files, testing
 * whether a path lies under it, deleting plain files, and the 45 second cap.
 */
package com.belsaren.quanodor.free.community.mp4trim

import android.content.Context
import android.os.Environment
import java.io.File

object TrimFileUtils {

    fun formatSeconds(millSeconds: Long): String {
        // 1234 ms becomes 1.234 and then "1.23s"; String.format uses the default locale, so the
        // decimal separator can be a comma.
        return String.format("%.2f", (millSeconds / 1000F)) + "s"
    }

    fun getTrimCacheDir(context: Context): String? {
        // Only mounted, non-removable external storage is used; in any other case the result is
        // null.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED && !Environment.isExternalStorageRemovable()) {
            val dir = context.getExternalFilesDir(".trim")

            if (dir != null) {
                // mkdir creates only the last folder level; if that fails, null is returned.
                if (!dir.exists() && !dir.mkdir()) {
                    return null
                }
                return dir.absolutePath
            }
        }
        return null
    }

    fun isTrimPath(context: Context, videoPath: String?): Boolean {
        if (videoPath.isNullOrEmpty()) {
            return false
        }
        var absolutePath = getTrimCacheDir(context)
        if (absolutePath.isNullOrEmpty()) {
            // Without a cache dir, the prefix falls back to a string built from the package name.
            absolutePath = "${context.packageName}/files/trim/"
        }
        return videoPath.startsWith(absolutePath)
    }

    /**
     * Returns false for a missing file or a directory, and otherwise returns the result of delete.
     */
    fun deleteFileIfExists(file: File): Boolean {
        if (!file.exists()) {
            return false
        }
        if (file.isDirectory) {
            return false
        }
        return file.delete()
    }

    fun getMaxTrimSeconds(): Int {
        return 45
    }
}
