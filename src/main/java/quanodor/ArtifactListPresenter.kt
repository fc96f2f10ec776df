/*
 * Pages a message list for the logged-in account and keeps every loaded page in memory, along with
 * the offset of the next page, across calls. refresh runs on the main dispatcher, fetches on IO,
 * merges the reply into the list, drops repeated ids and then updates the view. loadMore selects
 * one of three modes, and each mode reports its result through its own view call. cancel empties
 * the list, so a later first load fetches again.
 */
package quanodor

import com.belsaren.quanodor.free.square.bean.BaseMessage
import com.fennomex.camera.account.AccountManager2
import defPackage.ArtifactListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ArtifactListPresenter : BasePresenter2() {
    /**
     * Holds all pages loaded so far, with no repeated ids. It is emptied on a first load, on a
     * refresh and on cancel.
     */
    private val items = ArrayList<BaseMessage>(30)
    /**
     * The offset of the next page, set to the last non-empty reply's offset plus one. It stays 0
     * until the first success.
     */
    private var cursor = 0L

    override fun cancel() {
        super.cancel()
        items.clear()
    }

    // loadMore: null for the first load, false for pull-to-refresh, true for loading the next page
    fun refresh(loadMore: Boolean? = null) {
        launchMain {
            // A first load is skipped once items exist, so attaching a view again does not fetch
            // again. refresh(false) forces a reload.
            if (loadMore == null && items.isNotEmpty()) return@launchMain
            val callback = view as? ArtifactListView ?: return@launchMain
            if (loadMore == null) callback.showLoading()
            // A logged-out account is reported to the view as no network.
            if (!AccountManager2.isLoggedIn()) {
                callback.showNoNetwork()
                return@launchMain
            }
            // A first load and a refresh both start at offset 1. After a reply with offset 3, the
            // next page asks for offset 4.
            val offset = if (loadMore == null || loadMore == false) 1L else cursor
            try {
                val messages = withContext(Dispatchers.IO) { SquareMessageApi.fetchMessageList(offset) }
                if (!messages.hasItems()) {
                    when (loadMore) {
                        null -> callback.showEmptyState()
                        true -> callback.onLoadMoreComplete(false)
                        false -> callback.onRefreshComplete(false)
                    }
                    return@launchMain
                }
                // An empty reply returns above and leaves the cursor unchanged.
                cursor = messages.offset + 1
                if (loadMore == null || loadMore == false) {
                    items.clear()
                }
                items.addAll(messages.items)
                // Keeps the first item for each id, in order. For example, ids [1, 2, 1] become
                // [1, 2].
                val seenIds = HashSet<Long>()
                val uniqueItems = ArrayList<BaseMessage>()
                items.forEach {
                    if (seenIds.add(it.id)) {
                        uniqueItems.add(it)
                    }
                }
                items.clear()
                items.addAll(uniqueItems)
                when (loadMore) {
                    null -> callback.showContent()
                    false -> callback.onRefreshComplete(true)
                    else -> {}
                }
                // Runs in every mode, including the first load and refresh. It passes true while
                // the reply is not finished.
                callback.onLoadMoreComplete(!messages.finished)
                // The view receives the presenter's own list, which later loads clear and refill.
                callback.showArtifacts(items)
            } catch (e: UploadException) {
                when (loadMore) {
                    null -> callback.showNoNetwork()
                    true -> callback.onLoadMoreComplete(null, e.messageText)
                    false -> callback.onRefreshComplete(null, e.messageText)
                }
            }
        }
    }

    fun markMessageRead(messageId: Long) {
        // Runs on IO and ignores UploadException, so the view never hears the result.
        launchIo {
            try {
                SquareMessageApi.markMessageRead(messageId)
            } catch (e: UploadException) {
            }
        }
    }
}
