package quanodor

import android.content.Context
import android.text.TextUtils
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

/**
 * Pages through one collection with StoreTopicRepository2.
 */
internal class TopicCollectionRepository(mContext: Context) : BaseRepository() {

    private var store: StoreTopicRepository2

    init {
        store = StoreTopicRepository2(mContext)
    }

    override fun doRequest(params: RequestParams?) {
        loadCollection(params as CollectionParams?)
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
        if (TextUtils.isEmpty(body)) {
            callback.onError2(ResultCode.CODE_REQUEST_ERROR)
            return
        }
        val url = UnsplashUrls.getResourceUrl()
        store.setParser(parser)
        // The identity is the URL plus collection id, page and page size. For example, collection
        // 5, page 2, size 20 appends "5220".
        val pageId = url + params.collectionId + params.currentPage + params.pageSize
        // The key is set for every page, so load-more pages also carry their own key. The page-1
        // branch assigns the same value again.
        store.requestKey = Md5Helper.getDataMd5(pageId.toByteArray())
        if (params.currentPage == 1) {
            store.requestKey = Md5Helper.getDataMd5(pageId.toByteArray())
            store.isLoadMore = false
        } else {
            store.isLoadMore = true
        }
        // isAutoRefresh controls whether the cache is used.
        store.isUseCache = params.isAutoRefresh
        store.pageId = pageId
        store.fetchList(url, body, callback)
    }

    class CollectionParams(val collectionId: Int, val currentPage: Int,
                           val pageSize: Int, val isAutoRefresh: Boolean) : RequestParams
}
