/*
 * Runs a paged search for a SearchBoxView in pages of 20. search resets paging and asks for page
 * 1, replacing the list. loadMore asks for the next page and appends it, except while a request is
 * pending or after a short page. Replies arrive through this class's ResultCallback methods, which
 * read the replaceResults flag set by the latest request.
 */
package quanodor

import android.content.Context
import android.util.Log
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import defPackage.SearchBoxView

class SearchPresenter2(mContext: Context) : BasePresenter3<SearchBoxView>(), BaseRepository.ResultCallback<SearchRepository.SearchResponse> {
    private val searchApi: SearchRepository
    private val context: Context
    private var currentPage = 1
    private var noMore = false
    private var loadingMore = false
    private var replaceResults = true

    init {
        this.context = mContext
        searchApi = SearchRepository(context)
    }

    @Override
    override fun onSuccess2(response: SearchRepository.SearchResponse) {
        onSuccessComplete(response)
    }

    override fun onSuccessComplete(response: SearchRepository.SearchResponse) {
        if (isDebug()) {
            Log.d(TAG, "onSuccess() " + "[page size]== " + response.pageSize + "  [totalCount]== " + response.totalCount + "  searchContentList size== " + response.searchResultList.size + "  currentPageNo== " + response.currentPageNo)
        }
        view?.showData(response.searchResultList, replaceResults, false)
        // A page shorter than 20 ends paging; for example 13 results set noMore. A full page
        // allows one more request, which may come back empty.
        if (response.searchResultList.size < currentPageSize) {
            noMore = true
        }
        loadingMore = false
    }

    override fun onError2(errorCode: ResultCode) {
        if (isDebug()) {
            Log.d(TAG, "onError() " + "[errorCode]== " + errorCode)
        }
        loadingMore = false
        // A failed first page shows the error, while a failed load-more steps the page back, so
        // page 3 failing returns currentPage to 2 and the next loadMore asks for 3 again.
        if (replaceResults) {
            view?.showError(errorCode)
        } else {
            currentPage--
        }
    }

    fun loadMore(searchContent: String) {
        if (isDebug()) {
            val msg = "loadMore() " + "[searchContent]== " + searchContent + "  mCurrentPageNo== " + currentPage + "  mIsNoMore== " + noMore + "  mIsLoadingMore== " + loadingMore
            Log.d(TAG, msg)
        }
        // While a request is pending or after the last page, extra scroll triggers are ignored.
        if (loadingMore || noMore) {
            return
        }
        loadingMore = true
        currentPage++
        requestPage(searchContent, currentPage, false)
    }

    private val currentPageSize: Int
        get() = 20

    fun search(searchContent: String) {
        currentPage = 1
        noMore = false
        loadingMore = false
        requestPage(searchContent, currentPage, true)
    }

    private fun requestPage(searchContent: String, page: Int, isReplaceResults: Boolean) {
        // The flag must be set before dispatch because the callbacks use it to choose between
        // replacing and appending.
        replaceResults = isReplaceResults
        val request = SearchRepository.SearchRequest(page, currentPageSize, searchContent)
        val jsonParser = UnsplashMaterialParser(context)
        CaseDispatcher.getInstance().execute(searchApi, request, jsonParser, this)
    }

    companion object {
        private const val TAG = "SearchPresenter"

        private fun isDebug() = false
    }
}
