/*
 * Loads one page of a collection through a StoreTopicRepository2 kept for the repository's
 * lifetime, keyed by an MD5 of the URL plus collection id, page and size. Results are reported
 * through this repository's callback.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

class TopicCollectionRepository(mContext: Context) : BaseRepository<TopicCollectionRepository.CollectionParams, StoreTopicRepository.StoreTopicResponse>() {

    private var store: StoreTopicRepository2

    init {
        store = StoreTopicRepository2(mContext)
    }

    override fun doRequest(params: CollectionParams?) {
        loadCollection(params)
    }

    /**
     * 加载收藏数据
     */
    fun loadCollection(params: CollectionParams?) {
        if (params == null) {
            return
        }
        var body: String? = null
        try {
            body = StoreRequestBuilder.buildCollectionRequest(params.collectionId,
                    params.currentPage, params.pageSize)
        } catch (e: Exception) {
        }
        // A builder exception leaves body null, which is reported as CODE_REQUEST_ERROR before any
        // fetch.
        if (TextUtils.isEmpty(body)) {
            getCallback().onError2(ResultCode.CODE_REQUEST_ERROR)
            return
        }
        val url = UnsplashUrls.getResourceUrl()
        store.parser = parser
        val pageId = url + params.collectionId + params.currentPage + params.pageSize
        // The key is set for every page, and the page-1 branch sets the same value again, so only
        // loadMore differs between the branches.
        store.requestKey = ByteEncoder.md5(pageId)
        if (params.currentPage == 1) {
            store.requestKey = ByteEncoder.md5(pageId)
            store.loadMore = false
        } else {
            store.loadMore = true
        }
        // isAutoRefresh is passed as the store's cache flag.
        store.useCache = params.isAutoRefresh
        store.pageId = pageId
        store.fetchList(url, body, getCallback())
    }

    class CollectionParams(val collectionId: Int, val currentPage: Int,
                           val pageSize: Int, val isAutoRefresh: Boolean) : RequestParams
}
