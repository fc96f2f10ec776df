/*
 * Starts store material downloads behind a progress dialog and turns download events into dialog
 * updates, saved store data, a DownLoadMessage on EventBus and statistics reports. Each public
 * entry point checks permission. A private helper then builds and shows an AssetProgressDialog,
 * reports it, and gives a ResourceDownloader one of the two nested listeners.
 * AssetDownloadListener drives only the dialog. AssetCallbackDownloadListener also tells an
 * optional DownloadStatusListener about status and success. For type 1100000, both listeners
 * extract the archive in the background and check the result before treating the download as a
 * success.
 */
package quanodor

import android.content.Context
import bolts.Task
import com.okdownload.DownloadInfo
import com.fennomex.camera.lite.store.DownLoadMessage
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import defPackage.AssetProgressDialog
import defPackage.DownloadStatusListener
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Callable

object StoreAssetDownloader {

    /**
     * When requestPermission returns true for the "download_page" key, this throws
     * NoStoragePermissionException and starts nothing. Otherwise it downloads with
     * AssetDownloadListener, so no caller callback hears of progress or result.
     */
    @Throws(NoStoragePermissionException::class)
    fun downloadStoreAsset(
        context: Context,
        storeBean: MaterialInfo,
        source: String?,
        from: String?,
        solidStoreTopicItemAdapter: ResourceAdapter
    ) {
        if (PermissionChecker.getOrCreateInstance()
                .requestPermission(context, "download_page")
        ) {
            throw NoStoragePermissionException()
        }
        // The helper takes from before source, the reverse of this method's parameter order.
        doDownloadAsset(context, storeBean, from, source)
    }

    private fun doDownloadAsset(
        context: Context,
        materialInfo: MaterialInfo,
        from: String?,
        source: String?
    ) {
        val assetDialog =
            AssetProgressDialog(context, null)
        assetDialog.setOnCancelListener(object : AssetProgressDialog.OnCancelListener {
            override fun onCancel() {
            }

        })
        assetDialog.setAssetInfo(materialInfo.type, materialInfo.id)
        // Any dialog error, whatever its code or message, applies the material through
        // MaterialApplier with the "store_asset_download_dialog" source tag.
        assetDialog.setErrorListener(object : AssetProgressDialog.ErrorListener {
            override fun onError(errorCode: Int, message: String?) {
                MaterialApplier.applyMaterial(context, materialInfo, "store_asset_download_dialog")
            }
        })
        assetDialog.setImageUrl(materialInfo.banner)
        // The dialog is shown and the dialog report is sent before the download starts, so both
        // happen even if the download fails at once.
        assetDialog.show()
        StatisticsReporter.reportDownloadDialog(context, materialInfo.type, from, materialInfo.id, source)
        // Each call makes a new ResourceDownloader. The listener holds the dialog so that progress
        // and the final state reach it.
        val downloader = ResourceDownloader(context)
        downloader.download(
            url = materialInfo.origin,
            materialId = materialInfo.id,
            type = materialInfo.type,
            callback = AssetDownloadListener(assetDialog,materialInfo, context, source)
        )
    }

    /**
     * Uses the same permission rule as downloadStoreAsset, but also keeps the caller's
     * DownloadStatusListener, which may be null, informed of status changes and success.
     */
    @Throws(NoStoragePermissionException::class)
    fun downloadStoreAssetWithCallback(
        context: Context,
        storeBean: MaterialInfo,
        source: String?,
        from: String?,
        callback: DownloadStatusListener?
    ) {
        if (PermissionChecker.getOrCreateInstance()
                .requestPermission(context, "download_page")
        ) {
            throw NoStoragePermissionException()
        }
        doDownloadAssetWithCallback(context, storeBean, from, callback, source)
    }

    private fun doDownloadAssetWithCallback(
        context: Context,
        materialInfo: MaterialInfo,
        from: String?,
        callback: DownloadStatusListener?,
        source: String?
    ) {
        val assetDialog = AssetProgressDialog(context, null)
        assetDialog.setOnCancelListener(object : AssetProgressDialog.OnCancelListener {
            override fun onCancel() {
            }

        })
        assetDialog.setAssetInfo(materialInfo.type, materialInfo.id)
        assetDialog.setErrorListener(object : AssetProgressDialog.ErrorListener {
            override fun onError(errorCode: Int, message: String?) {
                MaterialApplier.applyMaterial(context, materialInfo, "store_asset_download_dialog")
            }
        })
        assetDialog.setImageUrl(materialInfo.banner)
        assetDialog.show()
        // Status 7 is sent once the dialog is showing and before the download starts; onFailure
        // later sends status 6.
        if (callback != null) {
            callback.onStatusChanged(7)
        }
        StatisticsReporter.reportDownloadDialog(context, materialInfo.type, from, materialInfo.id, source)
        val downloader = ResourceDownloader(context)
        downloader.download(
            url = materialInfo.origin,
            materialId = materialInfo.id,
            type = materialInfo.type,
            callback = AssetCallbackDownloadListener(assetDialog,materialInfo, context, callback,source)
        )
    }

    /**
     * Listener for downloadStoreAssetWithCallback. It adds onSuccess and onStatusChanged(6) calls
     * on the optional callback, and a type 2000000 photo request.
     */
    class AssetCallbackDownloadListener(
        private val assetDialog: AssetProgressDialog,
        private val materialInfo: MaterialInfo,
        private val context: Context,
        private val callback: DownloadStatusListener?,
        private val source: String?
    ) : DownloadCallback {
        /**
         * Set by onStart and used for the spent time in every report. If a result arrives before
         * onStart, startTime is still 0, so spent equals the current epoch time in milliseconds.
         */
        var startTime: Long = 0
            private set

        override fun onStart() {
            startTime = System.currentTimeMillis()
        }

        override fun onProgress(percent: Int) {
            // Percent goes to the dialog as received, without the 0 to 100 clamp that
            // StoreDownloader applies.
            assetDialog.setProgress(percent)
        }

        override fun onSuccess4(filePath: String) {
            // For this type the dialog update, callback, event and report all wait for extraction
            // and the check, and run on the UI thread. If extraction throws, the failure path
            // runs instead.
            if (materialInfo.type == 1100000) {
                // 该类型先解压，校验文件后再保存
                Task.callInBackground(AssetFileDeleteTask(filePath))
                    .continueWith ({
                        // The extract directory is derived from the archive path, and
                        // isFaceResourceReady decides whether its contents count as a usable
                        // download.
                        val fileTemp =
                            ArchiveExtractor.getExtractDir(filePath).absolutePath
                        if (!it.isFaulted && ArchiveExtractor.isFaceResourceReady(fileTemp)) {
                            // The save is started in the background and not awaited, so the
                            // callback, event and report below can run before the store data is
                            // written.
                            Task.callInBackground {
                                StoreDataWriter.saveStore(context, filePath, materialInfo)
                            }
                            assetDialog.setProgress(100)
                            callback?.onSuccess()
                            EventBus.getDefault()
                                .post(
                                    DownLoadMessage(
                                        materialInfo.type,
                                        materialInfo.topicId,
                                        materialInfo.id,
                                        filePath
                                    )
                                )
                            StatisticsReporter.reportAssetItem(
                                context = context,
                                stickerIndex = materialInfo.type,
                                stickerId = materialInfo.id,
                                spent = (System.currentTimeMillis() - startTime),
                                retCode = "200",
                                source,
                                price = materialInfo.price.toString()
                            )
                        } else {
                            // Code -4 is what this listener uses for a failed extraction or check.
                            val info = DownloadInfo()
                            info.a = -4
                            onFailure(info)
                        }
                    }, Task.UI_THREAD_EXECUTOR)


            } else {
                // For types that are not extracted, the save starts in the background and the
                // event is posted at once, before the save is known to be done.
                Task.callInBackground { StoreDataWriter.saveStore(context, filePath, materialInfo) }
                EventBus.getDefault()
                    .post(
                        DownLoadMessage(
                            materialInfo.type,
                            materialInfo.topicId,
                            materialInfo.id,
                            filePath
                        )
                    )
                assetDialog.setProgress(100)
                callback?.onSuccess()
                StatisticsReporter.reportAssetItem(
                    context = context,
                    stickerIndex = materialInfo.type,
                    stickerId = materialInfo.id,
                    spent = (System.currentTimeMillis() - startTime),
                    retCode = "200",
                    source,
                    price = materialInfo.price.toString()
                )
            }
            // Type 2000000 never takes the extraction branch, so this runs right after the else
            // branch's success handling. It sends a PhotoInfoRepository request with unsplashId
            // converted to a string.
            if (materialInfo.type == 2000000) {
                CaseDispatcher.getInstance().execute(
                    PhotoInfoRepository(),
                    PhotoInfoRepository.PhotoParams(materialInfo.unsplashId.toString()),
                    null,
                    StatisticsResponseCallback()
                )
            }
        }

        /**
         * Called by the downloader, and by the extraction check with code -4. It dismisses the
         * dialog, sends status 6 and reports downloadInfo.a as the return code.
         */
        override fun onFailure(downloadInfo: DownloadInfo) {
            assetDialog.dismiss()
            callback?.onStatusChanged(6)
            StatisticsReporter.reportAssetItem(
                context = context,
                stickerIndex = materialInfo.type,
                stickerId = materialInfo.id,
                spent = (System.currentTimeMillis() - startTime),
                retCode = downloadInfo.a.toString(),
                source,
                price = materialInfo.price.toString()
            )
        }

        /**
         * call only runs ArchiveExtractor.extract on path. An exception from extract makes the
         * Task faulted, which the continuation treats as a failure.
         */
        class AssetFileDeleteTask(private val path: String): Callable<Unit> {

            override fun call() {
                ArchiveExtractor.extract(path)
            }

        }

        /**
         * Result callback for the type 2000000 photo request. All three methods are empty, so
         * responses and errors change nothing here.
         */
        class StatisticsResponseCallback  :BaseRepository.ResultCallback<PhotoInfoRepository.PhotoResponse>{
            override fun onSuccess2(response: PhotoInfoRepository.PhotoResponse) {
            }

            override fun onSuccessComplete(response: PhotoInfoRepository.PhotoResponse) {
            }

            override fun onError2(errorCode: ResultCode) {
            }
        }
    }

    /**
     * Listener for downloadStoreAsset. It does the same dialog updates, saving, event and reports
     * as AssetCallbackDownloadListener, but has no status callback and sends no type 2000000 photo
     * request.
     */
    class AssetDownloadListener(
        private val assetDialog: AssetProgressDialog,
        private val materialInfo: MaterialInfo,
        private val context: Context,
        private val source: String?
    ) : DownloadCallback {
        /**
         * Zero until onStart runs; the spent values in the reports are measured from it.
         */
        var startTime: Long = 0
            private set

        override fun onStart() {
            startTime = System.currentTimeMillis()
        }

        override fun onProgress(percent: Int) {
            assetDialog.setProgress(percent)
        }

        override fun onSuccess4(filePath: String) {
            // Extraction and check work as in AssetCallbackDownloadListener. If extraction throws,
            // the failure path runs.
            if (materialInfo.type == 1100000) {
                // 该类型先解压，校验文件后再保存
                Task.callInBackground(AssetTempFileDeleteTask(filePath)).continueWith ({
                        val fileTemp =
                            ArchiveExtractor.getExtractDir(filePath).absolutePath
                        // A faulted extraction fails here even when the directory check would
                        // pass.
                        if (!it.isFaulted && ArchiveExtractor.isFaceResourceReady(fileTemp)) {
                            Task.callInBackground { StoreDataWriter.saveStore(context, filePath, materialInfo) }
                            assetDialog.setProgress(100)

                            EventBus.getDefault()
                                .post(
                                    DownLoadMessage(
                                        materialInfo.type,
                                        materialInfo.topicId,
                                        materialInfo.id,
                                        filePath
                                    )
                                )

                            StatisticsReporter.reportAssetItem(
                                context = context,
                                stickerIndex = materialInfo.type,
                                stickerId = materialInfo.id,
                                spent = (System.currentTimeMillis() - startTime),
                                retCode = "200",
                                source,
                                price = materialInfo.price.toString()
                            )
                        } else {
                            // The -4 code reaches the statistics report through onFailure, which
                            // also dismisses the dialog.
                            val info = DownloadInfo()
                            info.a = -4
                            onFailure(info)
                        }
                    }, Task.UI_THREAD_EXECUTOR)

            } else {
                Task.callInBackground { StoreDataWriter.saveStore(context, filePath, materialInfo) }

                EventBus.getDefault()
                    .post(
                        DownLoadMessage(
                            materialInfo.type,
                            materialInfo.topicId,
                            materialInfo.id,
                            filePath
                        )
                    )
                // The dialog is set to 100 but not dismissed here; in this listener only onFailure
                // dismisses it.
                assetDialog.setProgress(100)

                StatisticsReporter.reportAssetItem(
                    context = context,
                    stickerIndex = materialInfo.type,
                    stickerId = materialInfo.id,
                    spent = (System.currentTimeMillis() - startTime),
                    retCode = "200",
                    source,
                    price = materialInfo.price.toString()
                )
            }
        }

        /**
         * Dismisses the dialog and reports downloadInfo.a as the return code; no caller is
         * notified.
         */
        override fun onFailure(downloadInfo: DownloadInfo) {
            assetDialog.dismiss()
            StatisticsReporter.reportAssetItem(
                context = context,
                stickerIndex = materialInfo.type,
                stickerId = materialInfo.id,
                spent = (System.currentTimeMillis() - startTime),
                retCode = downloadInfo.a.toString(),
                source,
                price = materialInfo.price.toString()
            )
        }


        /**
         * Only runs ArchiveExtractor.extract on path. Any exception faults the Task that the
         * onSuccess4 continuation inspects.
         */
        class AssetTempFileDeleteTask(private val path: String) : Callable<Unit> {
            override fun call() {
                ArchiveExtractor.extract(path)

            }
        }
    }
}
