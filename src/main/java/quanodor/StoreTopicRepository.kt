/*
 * Turns topic page parameters into a fetchList call on a StoreTopicRepository2 created once in
 * init, which loads the list and reports through this repository's callback. Each call first sets
 * the parser, page id, load-more and cache flags on that shared store. Any value not reset here
 * keeps whatever an earlier request left in place.
 */
package quanodor

import android.content.Context

class StoreTopicRepository(private val context: Context) : BaseRepository<StoreTopicRepository.StoreTopicParams, StoreTopicRepository.StoreTopicResponse>() {

    private var store: StoreTopicRepository2? = null
    private val tag = "StoreTopicRepository"

    init {
        store = StoreTopicRepository2(context)
    }

    override fun doRequest(params: StoreTopicParams?) {
        loadTopics(params)
    }

    fun loadTopics(params: StoreTopicParams?) {
        if (params == null) return
        // A builder exception leaves body null, and that null body is still passed to fetchList.
        var body: String? = null
        try {
            body = StoreRequestBuilder.buildClassifyPageRequest(
                params.oneClassifyId,
                params.twoClassifyId,
                params.currentPage,
                params.pageSize,
                params.topSize
            )
        } catch (e: Exception) {
        }

        val storeProp = SolidStoreProp.getInstance(context)
        val url = storeProp.getStoreTopicUrl()
        store?.parser = parser
        // Values are appended without separators: ids 3 and 12, page 1, size 7 and top -1 give the
        // URL followed by "312117-1".
        val pageId = url + params.oneClassifyId + params.twoClassifyId + params.currentPage + params.pageSize + params.topSize
        // A null page or any page other than 1 counts as load more and keeps the earlier
        // requestKey; only page 1 sets a new key.
        if (params.currentPage == null || params.currentPage != 1) {
            store?.loadMore = true
        } else {
            store?.requestKey = ByteEncoder.md5(pageId)
            store?.loadMore = false
        }
        store?.useCache = params.refresh
        store?.pageId = pageId
        store?.fetchList(url, body, getCallback())
    }

    /**
     * 请求参数封装类
     */
    class StoreTopicParams(
        val oneClassifyId: Int?,
        val twoClassifyId: Int?,
        currentPage: Int,
        pageSize: Int,
        topSize: Int
    ) : RequestParams {
        val currentPage: Int? = currentPage
        val pageSize: Int? = pageSize
        val topSize: Int? = topSize
        var refresh: Boolean = false
    }

    /**
     * 请求返回结果封装类
     */
    class StoreTopicResponse : ResponseData {
        var firstId: Int? = null
        var secondId: Int? = null
        var responsePage: Int? = null
        var responseSize: Int? = null
        var hasMore: Boolean = false
        var list: List<*>? = null
    }
}
