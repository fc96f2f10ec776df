/*
 * Feeds a search screen: it reads stored keywords off the main thread for the history view, and
 * builds a list from history plus cached hot words, showing it at once before replacing the hot
 * words with a fresh fetch.
 */
package quanodor

import com.belsaren.quanodor.free.community.bean.CommunityRecord
import kotlinx.coroutines.withContext

class HotWordPresenter : BasePresenter2(), PlaceholderView {

    override fun loadHistory() {
        launchIo {
            val history = SearchHistory.getKeywords()
            // A view that is not a SearchView2 becomes null, so every view call is skipped.
            val view = view as? SearchView2
            launchMain { view?.showHistory(history) }
        }
    }

    override fun loadSearchData() {
        launchMain {
            val data = ArrayList<Any>()
            val history = SearchHistory.getKeywords()
            // History goes in first; null or empty history adds nothing.
            if (!history.isNullOrEmpty()) {
                data.add(CommunityRecord(history))
            }

            val hotWords = CommunityApi.getCachedSearchHotWords()
            if (!hotWords.isNullOrEmpty()) {
                data.add(hotWords)
            }

            val view = view as? SearchView2
            view?.showSearchResult(data)
            // Failures while refreshing hot words keep the cached ones on screen.
            try {
                val newData = withContext(kotlinx.coroutines.Dispatchers.IO) {
                    CommunityApi.fetchSearchHotWords()
                }
                // A null fetch result clears the hot words.
                view?.showHotWords(newData.orEmpty())
            } catch (ignored: UploadException) {
            }
        }
    }
}
