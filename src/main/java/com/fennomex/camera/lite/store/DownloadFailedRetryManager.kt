/*
 * Keeps one pending download failure per material id in a process-wide map and replays them on
 * request. recordFailure stores the material, its callback target and its source labels.
 * retryFailedDownloads checks the permission first. It then hands each stored entry to
 * StoreAssetDownloader through retryDownload and empties the map. Each entry gets one retry
 * attempt and is dropped afterwards, so a later failure has to be recorded again.
 */
package com.fennomex.camera.lite.store

import defPackage.DownloadStatusListener
import quanodor.MaterialInfo
import quanodor.PermissionChecker
import quanodor.ResourceAdapter
import quanodor.StoreAssetDownloader

/**
 * 素材下载失败重试管理器
 */
object DownloadFailedRetryManager {
    
    /**
     * Keyed by material id, so a second failure for the same material replaces the earlier entry.
     */
    private val downloadFailedDataList = HashMap<String, StoreResDownloadFailedInfo>()
    
    /**
     * 记录下载失败的信息
     */
    fun recordFailure(
        storeBean: MaterialInfo,
        expandData: Any,
        fromSource: String?,
        twoClassName: String?
    ) {
        val failedInfo = StoreResDownloadFailedInfo(storeBean, expandData, fromSource, twoClassName)
        // Any existing entry for this id is overwritten.
        downloadFailedDataList[storeBean.id] = failedInfo
    }
    
    /**
     * 重试所有失败的下载
     */
    fun retryFailedDownloads(context: android.content.Context) {
        val permissionChecker = PermissionChecker.getOrCreateInstance()
        // Without the permission, pending failures are kept for a later retry.
        if (!permissionChecker.hasPermission(context)) {
            return
        }
        
        // This is a live view of the map's keys, not a copy; the loop only reads entries, and the
        // map is emptied after the loop.
        val keysToRemove = downloadFailedDataList.keys
        
        for (key in keysToRemove) {
            val failedInfo = downloadFailedDataList[key]
            if (failedInfo != null) {
                retryDownload(context, failedInfo)
            }
        }
        
        // Runs after every entry has been attempted; retryDownload swallows exceptions, so one
        // failing retry does not stop the others from being cleared.
        downloadFailedDataList.clear()
    }
    
    /**
     * 重试单个下载
     */
    private fun retryDownload(context: android.content.Context, failedInfo: StoreResDownloadFailedInfo) {
        // Exceptions from the downloader are caught and ignored, so a failing entry does not
        // interrupt the loop in retryFailedDownloads.
        try {
            // Only DownloadStatusListener and ResourceAdapter targets are retried. Any other
            // expandData type is skipped silently.
            when (val expandData = failedInfo.expandData) {
                is DownloadStatusListener -> {
                    StoreAssetDownloader.downloadStoreAssetWithCallback(
                        context,
                        failedInfo.storeBean,
                        failedInfo.fromSource,
                        failedInfo.twoClassName,
                        expandData
                    )
                }
                is ResourceAdapter -> {
                    // ResourceAdapter 版本
                    StoreAssetDownloader.downloadStoreAsset(
                        context,
                        failedInfo.storeBean,
                        failedInfo.fromSource,
                        failedInfo.twoClassName,
                        expandData
                    )
                }
            }
        } catch (e: Exception) {
        }
    }
    
    /**
     * 下载失败信息
     */
    data class StoreResDownloadFailedInfo(
        val storeBean: MaterialInfo,
        val expandData: Any,
        val fromSource: String?,
        val twoClassName: String?
    )
}
