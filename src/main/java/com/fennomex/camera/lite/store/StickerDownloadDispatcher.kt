/*
 * Routes load-state, list-data and download events to the TabResourceAdapter registered under a
 * tab id in the map passed in at construction. Each dispatch method looks the id up, and when no
 * adapter is registered the call does nothing.
 */
package com.fennomex.camera.lite.store

import com.okdownload.DownloadInfo
import quanodor.StickerInfo
import quanodor.TabResourceAdapter
import quanodor.StickerTopicInfo

class StickerDownloadDispatcher(map: HashMap<Int, TabResourceAdapter>) {
    /**
     * Holds the caller's map itself rather than a copy, so adapters the caller adds to that map
     * later are also reached.
     */
    private var listeners: HashMap<Int, TabResourceAdapter>? =
            map

    /**
     * The three load-error states: StickerPanel sends no data to the retry state, no network to
     * the load-more state and any other error to the refresh state.
     */
    fun dispatchRetryState(id: Int?) {
        // A null id matches no key in this Int-keyed map, so nothing is dispatched.
        listeners?.get(id)?.dispatchRetryState()

    }

    fun dispatchRefreshState(id: Int?) {
        listeners?.get(id)?.dispatchRefreshState()
    }

    fun dispatchLoadMoreState(id: Int?) {
        listeners?.get(id)?.dispatchLoadMoreState()
    }



    fun dispatchTopics(id: Int, stickerTopicsList: MutableList<StickerTopicInfo>, fromCache: Boolean) {
        listeners?.get(id)?.updateTopics(stickerTopicsList, fromCache)
    }

    fun dispatchStickers(id: Int, stickers: List<StickerInfo>, fromCache: Boolean) {
        // Sticker lists are delivered through the adapter's updateWords method.
        listeners?.get(id)?.updateWords(stickers, fromCache)
    }

    fun dispatchProgress(id: Int, stickerId: String, progress: Int) {
        listeners?.get(id)?.updateProgress(stickerId, progress)
    }

    /**
     * Download failures arrive as a DownloadInfo object and are passed on with the sticker id.
     */
    fun dispatchError(id: Int, stickerId: String, error: DownloadInfo) {
        listeners?.get(id)?.onDownloadError(stickerId, error)
    }

    fun dispatchComplete(id: Int, stickerId: String, filePath: String) {
        listeners?.get(id)?.onDownloadSuccess(stickerId, filePath)
    }
}
