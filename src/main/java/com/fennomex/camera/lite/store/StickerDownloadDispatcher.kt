package com.fennomex.camera.lite.store

import com.okdownload.DownloadInfo
import quanodor.StickerInfo
import quanodor.TabResourceAdapter
import quanodor.StickerTopicInfo

/**
 * Routes callbacks to the adapter registered under a classify id. An id with no adapter, or a null
 * id, makes each call a no-op.
 */
class StickerDownloadDispatcher(map: HashMap<Int, TabResourceAdapter>) {
    private var listeners: HashMap<Int, TabResourceAdapter>? =
            map

    /**
     * Pausing is shown as the retry state, resuming as refresh, and stopping as load-more.
     */
    fun pauseTask(id: Int?) {
        listeners?.get(id)?.dispatchRetryState()

    }

    fun resumeTask(id: Int?) {
        listeners?.get(id)?.dispatchRefreshState()
    }

    fun stopTask(id: Int?) {
        listeners?.get(id)?.dispatchLoadMoreState()
    }



    fun dispatchTopics(id: Int, stickerTopicsList: MutableList<StickerTopicInfo>, fromCache: Boolean) {
        listeners?.get(id)?.updateTopics(stickerTopicsList, fromCache)
    }

    fun dispatchStickers(id: Int, stickers: List<StickerInfo>, fromCache: Boolean) {
        listeners?.get(id)?.updateWords(stickers, fromCache)
    }

    fun dispatchProgress(id: Int, stickerId: String, progress: Int) {
        listeners?.get(id)?.updateProgress(stickerId, progress)
    }

    fun dispatchError(id: Int, stickerId: String, error: DownloadInfo) {
        listeners?.get(id)?.onDownloadError(stickerId, error)
    }

    fun dispatchComplete(id: Int, stickerId: String, filePath: String) {
        listeners?.get(id)?.onDownloadSuccess(stickerId, filePath)
    }
}
