/*
 * Runs sticker and store material downloads for one caller listener. It saves each result in the
 * background, reports statistics, posts a DownLoadMessage on EventBus and relays the events to the
 * listener. Both start methods check permission, store the callback in the shared listener field
 * and start a ResourceDownloader with an internal callback. The internal callbacks read listener
 * each time an event arrives. So clearListener stops later events reaching the caller, and a
 * second download on the same instance sends the first download's events to the newer callback.
 * Store material of type 1100000 is extracted and checked before success is reported.
 */
package quanodor

import android.content.Context
import bolts.Continuation
import bolts.Task
import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.store.DownLoadMessage
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Callable

// 贴纸/素材下载管理器
class StoreDownloader {

    /**
     * Read on every forwarded event rather than captured. It is null after clearListener or when a
     * null callback is passed, and then events are dropped.
     */
    var listener: DownloadCallback? = null
        private set

    private val tag = "StoreResDownload"

    fun startStickerDownload(
        context: Context,
        stickerInfo: StickerInfo,
        source: String?,
        callback: DownloadCallback?
    ) {
        // When requestPermission returns true, this returns with no download and no call to
        // callback.
        if (PermissionChecker.getOrCreateInstance()
                .requestPermission(context, "download_page")
        ) {
            return
        }
        downloadSticker(context, stickerInfo, source, callback)
    }

    fun startStoreDownload(
        context: Context,
        storeBean: MaterialInfo,
        source: String?,
        callback: DownloadCallback?
    ) {
        if (PermissionChecker.getOrCreateInstance()
                .requestPermission(context, "download_page")
        ) {
            // Same silent return as startStickerDownload.
            return
        }
        downloadStore(context, storeBean, source, callback)
    }

    fun clearListener() {
        listener = null
    }

    private fun downloadSticker(
        context: Context,
        stickerInfo: StickerInfo,
        source: String?,
        callback: DownloadCallback?
    ) {
        // Assigned before the download starts, so the first event already reaches the caller.
        listener = callback
        val downloader = ResourceDownloader(context)
        downloader.download(
            url = stickerInfo.downloadUrl,
            materialId = stickerInfo.id,
            type = stickerInfo.index,
            callback = object : DownloadCallback {
                // Start time for the spent value; it stays 0 if onStart never runs.
                private var mStartTime: Long = 0

                override fun onStart() {
                    listener?.onStart()
                    mStartTime = System.currentTimeMillis()
                }

                override fun onProgress(percent: Int) {
                    // Clamped to 0..100 before forwarding: -5 is sent as 0, 120 as 100, and 42 as
                    // 42.
                    when {
                        percent < 0 -> listener?.onProgress(0)
                        percent > 100 -> listener?.onProgress(100)
                        else -> listener?.onProgress(percent)
                    }
                }

                override fun onSuccess4(filePath: String) {
                    // The save runs in the background and is not awaited, so the report, event and
                    // listener calls follow at once.
                    Task.callInBackground {
                        StoreDataWriter.saveSticker(context, filePath, stickerInfo)
                    }
                    StatisticsReporter.reportAssetItem(
                        context,
                        stickerInfo.index,
                        stickerInfo.id,
                        (System.currentTimeMillis() - mStartTime),
                        "200",
                        source,
                        stickerInfo.price.toString()
                    )
                    EventBus.getDefault()
                        .post(
                            DownLoadMessage(
                                stickerInfo.index,
                                stickerInfo.categoryId,
                                stickerInfo.id,
                                filePath
                            )
                        )
                    // Progress 100 is sent just before success, whatever the downloader last
                    // reported.
                    listener?.onProgress(100)
                    listener?.onSuccess4(filePath)
                }

                override fun onFailure(downloadInfo: DownloadInfo) {
                    // Reports downloadInfo.a as the return code, then forwards the same object to
                    // listener.
                    StatisticsReporter.reportAssetItem(
                        context,
                        stickerInfo.index,
                        stickerInfo.id,
                        (System.currentTimeMillis() - mStartTime),
                        downloadInfo.a.toString(),
                        source,
                        stickerInfo.price.toString()

                    )
                    listener?.onFailure(downloadInfo)
                }
            }
        )
    }

    private fun downloadStore(
        context: Context,
        materialInfo: MaterialInfo,
        source: String?,
        callback: DownloadCallback?
    ) {
        listener = callback
        val downloader = ResourceDownloader(context)
        downloader.download(
            url = materialInfo.origin,
            materialId = materialInfo.id,
            type = materialInfo.type,
            callback = StoreDownloadListener(materialInfo, context, source)
        )
    }

    /**
     * An inner class, so it reads the outer listener field at event time.
     */
    inner class StoreDownloadListener(
        private val materialInfo: MaterialInfo,
        private val context: Context,
        private val source: String?
    ) : DownloadCallback {
        var startTime: Long = 0
            private set

        override fun onStart() {
            listener?.onStart()
            startTime = System.currentTimeMillis()
        }

        override fun onProgress(percent: Int) {
            when {
                percent < 0 -> listener?.onProgress(0)
                percent > 100 -> listener?.onProgress(100)
                else -> listener?.onProgress(percent)
            }
        }

        override fun onSuccess4(filePath: String) {
            // 该类型先解压，校验文件后再保存
            if (materialInfo.type == 1100000) {
                // Extraction runs off the main thread and the check continues on the UI thread.
                // If extraction throws, the failure path runs.
                Task.callInBackground(TempFileDeleteTask(filePath))
                    .continueWith(MoveTempFileContinuation(filePath), Task.UI_THREAD_EXECUTOR)
            } else {
                // SaveResultTask saves in the background. As with stickers, the report, event and
                // listener calls do not wait for it.
                Task.callInBackground(SaveResultTask(filePath))
                StatisticsReporter.reportAssetItem(
                    context,
                    materialInfo.type,
                    materialInfo.id,
                    (System.currentTimeMillis() - startTime),
                    "200",
                    source,
                    materialInfo.price.toString()
                )
                EventBus.getDefault()
                    .post(
                        DownLoadMessage(
                            materialInfo.type,
                            materialInfo.topicId,
                            materialInfo.id,
                            filePath
                        )
                    )
                listener?.onProgress(100)
                listener?.onSuccess4(filePath)
            }
        }

        override fun onFailure(downloadInfo: DownloadInfo) {
            StatisticsReporter.reportAssetItem(
                context,
                materialInfo.type,
                materialInfo.id,
                (System.currentTimeMillis() - startTime),
                downloadInfo.a.toString(),
                source,
                materialInfo.price.toString()
            )
            listener?.onFailure(downloadInfo)
        }

        /**
         * Runs on the UI thread after the extraction task and passes that Task to
         * onTempFileChecked.
         */
        inner class MoveTempFileContinuation(private val path: String) : Continuation<Unit, Unit> {
            override fun then(task: Task<Unit>?) {
                onTempFileChecked(task)
            }

            /**
             * The task result is not read. A failed extraction, or an extraction directory for path
             * that is not ready, is a failure.
             */
            fun onTempFileChecked(task: Task<Unit>?) {
                val extractDir =
                    ArchiveExtractor.getExtractDir(path).absolutePath
                // A null task passes the first test because null != true is true, leaving only the
                // directory check to decide. A faulted task fails at once.
                if (task?.isFaulted != true && ArchiveExtractor.isFaceResourceReady(extractDir)) {
                    Task.callInBackground { StoreDataWriter.saveStore(context, path, materialInfo) }
                    StatisticsReporter.reportAssetItem(
                        context,
                        materialInfo.type,
                        materialInfo.id,
                        (System.currentTimeMillis() - startTime),
                        "200",
                        source,
                        materialInfo.price.toString()
                    )
                    EventBus.getDefault().post(DownLoadMessage(materialInfo.type, materialInfo.topicId, materialInfo.id, path))
                    listener?.onProgress(100)
                    // The listener gets the archive path, not the extract directory.
                    listener?.onSuccess4(path)
                } else {
                    // Code -4 marks a failed extraction or check. onFailure reports it and
                    // forwards it to listener.
                    val info = DownloadInfo()
                    info.a = -4
                    onFailure(info)
                }
            }
        }

        /**
         * call only runs extraction on path. An exception makes the Task faulted, which
         * onTempFileChecked treats as a failure.
         */
        inner class TempFileDeleteTask(private val path: String) : Callable<Unit> {
            override fun call() {
                ArchiveExtractor.extract(path)
            }
        }

        /**
         * Used only for types other than 1100000; the 1100000 path saves from the continuation
         * with a lambda instead.
         */
        inner class SaveResultTask(private val path: String) : Callable<Unit> {
            override fun call() {
                StoreDataWriter.saveStore(context, path, materialInfo)
            }
        }
    }
}
