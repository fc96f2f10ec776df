/*
 * Downloads a sticker's file after a permission check, relays each download event to the caller's
 * callback, saves the finished file in the background, and reports the timing and outcome of each
 * attempt to statistics.
 */
package quanodor

import android.content.Context
import bolts.Task
import com.okdownload.DownloadInfo

object MaterialDownloader {
    fun downloadMaterial(context: Context, materialBean: StickerInfo, fromSource: String, callback: DownloadCallback) {
        // Without permission it returns at once and the callback gets no event.
        if (!PermissionChecker.getOrCreateInstance().hasPermission(context)) {
            return
        }
        startDownload(context, materialBean, callback, fromSource)
    }

    private fun startDownload(context: Context, materialBean: StickerInfo, callback: DownloadCallback, fromSource: String) {
        val downloader = ResourceDownloader(context)
        downloader.download(materialBean.downloadUrl, materialBean.id, materialBean.index, object : DownloadCallback {
            // Set in onStart; the elapsed time in both reports is measured from it.
            private var startTime: Long = 0
            override fun onStart() {
                callback.onStart()
                startTime = System.currentTimeMillis()
            }

            override fun onProgress(progress: Int) {
                callback.onProgress(progress)
            }

            override fun onSuccess(filePath: String) {
                // The save runs on a background task, so callback.onSuccess fires without waiting
                // for it to finish.
                Task.callInBackground {
                    StoreDataWriter.saveSticker(context, filePath, materialBean)
                }
                callback.onSuccess(filePath)
                var index = materialBean.index
                // STATUS and CUTOUT_FOREGROUND report 9007 and 8020 in place of the item's own
                // index, the same numbers StoreContentLoader sends as twoClassifyId for types 5
                // and 2.
                when (materialBean.stickerType) {
                    MaterialType.STATUS -> index = 9007
                    MaterialType.CUTOUT_FOREGROUND -> index = 8020
                    else -> {}
                }
                StatisticsReporter.reportAssetItem(context, index, materialBean.id, System.currentTimeMillis() - startTime, "200", fromSource, materialBean.price.toString())
            }

            override fun onError(downloadInfo: DownloadInfo) {
                callback.onError(downloadInfo)
                var index = materialBean.index
                when (materialBean.stickerType) {
                    MaterialType.STATUS -> index = 9007
                    MaterialType.CUTOUT_FOREGROUND -> index = 8020
                    else -> {}
                }
                StatisticsReporter.reportAssetItem(context, index, materialBean.id, System.currentTimeMillis() - startTime, downloadInfo.a.toString(), fromSource, materialBean.price.toString())
            }
        })
    }
}
