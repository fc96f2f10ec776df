/*
 * Builds and fires the Intent that opens CompletePageActivity with the rendered image, its
 * original-bitmap cache path and optional statistics, mission and puzzle data.
 */
package defPackage

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.belsaren.quanodor.free.model.DownloadTask
import com.belsaren.quanodor.free.square.bean.Mission
import java.io.Serializable

object EditActivityLauncher {

    /**
     * 启动 CompletePageActivity，任一图片路径为空时不启动
     */
    @JvmStatic
    @JvmOverloads
    fun start(
        context: Context,
        imagePath: String?,
        originalBitmapPath: String?,
        statistic: DownloadTask? = null,
        mission: Mission? = null,
        puzzleType: String? = null,
        pictureCount: Int = 1
    ) {
        // Both paths are required by the receiver, so a null, empty or whitespace-only value in
        // either silently skips the launch.
        if (imagePath.isNullOrBlank() || originalBitmapPath.isNullOrBlank()) return

        val intent = Intent(context, CompletePageActivity::class.java).apply {
            putExtra("image_path", imagePath)
            putExtra("no_market_original_bitmap_cache_file_path", originalBitmapPath)
            // The casts pick the Serializable and Parcelable putExtra overloads for these model
            // objects.
            putExtra("extra_statistic", statistic as Serializable?)
            putExtra("extra_b_b_m", mission as Parcelable?)
            putExtra("puzzle_type", puzzleType)
            putExtra("picture_count", pictureCount) // 传递拼接图图片数量
        }
        context.startActivity(intent)
    }
}
