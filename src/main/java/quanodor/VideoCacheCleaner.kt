/*
 * Deletes trimmed video files. removeVideo deletes one file only if its path is a trim path, and
 * every call first launches a background sweep of the trim cache directory. The sweep deletes each
 * cached file that no publish record points to. It runs on Dispatchers.IO and is not awaited, so
 * it can overlap the single delete.
 */
package quanodor

import android.content.Context
import com.belsaren.quanodor.free.community.model.db.CommunityDatabase
import com.belsaren.quanodor.free.community.mp4trim.TrimFileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object VideoCacheCleaner {
    fun removeVideo(context: Context, path: String?): Boolean {

        // The sweep starts before the path checks, so it also runs for a null, empty or foreign
        // path.
        cleanOrphanFiles(context)

        if (path.isNullOrEmpty()) {
            return false
        }

        //只删除自己剪辑的文件
        if (!TrimFileUtils.isTrimPath(context, path)) {
            return false
        }

        val file = File(path)
        return TrimFileUtils.deleteFileIfExists(file)
    }

    private fun cleanOrphanFiles(context: Context) {
        try {
            // launch returns immediately, so this try/catch covers only starting the coroutine,
            // not failures inside it.
            MainScope().launch(Dispatchers.IO) {
                val records = CommunityDatabase.getInstance(context).publishRecordDao.getAll() ?: return@launch
                val path = TrimFileUtils.getTrimCacheDir(context) ?: return@launch
                val fileList = File(path).listFiles()
                fileList?.forEach { file ->
                    val record = records.firstOrNull { r-> r.videoPath == file.absolutePath }
                    if (record == null) {
                        TrimFileUtils.deleteFileIfExists(file)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
}
