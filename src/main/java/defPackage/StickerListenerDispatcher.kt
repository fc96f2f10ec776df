/*
 * Routes sticker list events to the StickerAdapter stored under a page position in the
 * SparseArray. A position with no adapter makes the call do nothing, as does a null position in
 * the three status methods.
 */
package defPackage

import android.util.SparseArray
import com.okdownload.DownloadInfo
import quanodor.StickerAdapter
import quanodor.StickerInfo
import quanodor.StickerTopicInfo

/**
 * The map is held by reference, so adapters the caller adds or removes later are seen on the next
 * dispatch.
 */
class StickerListenerDispatcher(
    private val adapterMap: SparseArray<StickerAdapter>
) {

    fun dispatchRefreshFinished(position: Int?) {
        position?.let { adapterMap.get(it)?.notifyRefreshFinished() }
    }

    fun dispatchLoadStart(position: Int?) {
        position?.let { adapterMap.get(it)?.notifyLoadStart() }
    }

    fun dispatchLoadMoreStart(position: Int?) {
        position?.let { adapterMap.get(it)?.notifyLoadMoreStart() }
    }

    fun dispatchTopicData(position: Int, topics: List<StickerTopicInfo>, clear: Boolean) {
        adapterMap.get(position)?.setTopicData(topics, clear)
    }

    fun dispatchWordData(position: Int, words: List<StickerInfo>, clear: Boolean) {
        adapterMap.get(position)?.setWordData(words, clear)
    }

    fun dispatchProgress(position: Int, id: String, progress: Int) {
        adapterMap.get(position)?.updateProgress(id, progress)
    }

    fun dispatchDownloadError(position: Int, id: String, e: DownloadInfo) {
        adapterMap.get(position)?.onDownloadError(id, e)
    }

    fun dispatchDownloadSuccess(position: Int, id: String, filePath: String) {
        adapterMap.get(position)?.onDownloadSuccess(id, filePath)
    }
}
