/*
 * Turns three-level topic parameters into a fetchList call on a TopicMoreRepository2 created once
 * in init. It first sets the request key, load-more, cache, parser, page id and cache-enabled
 * fields, then the store reports through this repository's callback. Null params make the call do
 * nothing, so no callback fires.
 */
package quanodor

import android.content.Context

class TopicMoreRepository(private val context: Context) : BaseRepository<TopicMoreRepository.TopicMoreParams, TopicMoreRepository.TopicMoreResponse>() {
    private var store: TopicMoreRepository2? = null
    private val tag = "TopicMoreRepository"

    init {
        store = TopicMoreRepository2(context)
    }

    override fun doRequest(params: TopicMoreParams?) {
        loadTopicMore(params)
    }

    fun loadTopicMore(params: TopicMoreParams?) {
        if (params != null) {
            // A builder exception leaves body null, and the request still goes to fetchList with
            // that null body.
            var body: String? = null
            try {
                body = StoreRequestBuilder.buildThreeLevelPageRequest(
                    params.oneClassifyId,
                    params.twoClassifyId,
                    params.threeClassifyId,
                    params.currentPage,
                    params.pageSize)
            } catch (e: Exception) {
            }
            val storeProp = SolidStoreProp.getInstance(context)
            val url = storeProp.getStoreTopicMoreUrl()
            // Values are concatenated without separators: ids 2, 5 and 8, page 1 and size -1
            // append "2581-1" to the URL.
            val pageId = url + params.oneClassifyId + params.twoClassifyId + params.threeClassifyId + params.currentPage + params.pageSize
            // Only page 1 gets a fresh MD5 request key; other pages are load-more requests and
            // keep whatever key the store already holds.
            if (params.currentPage != null && params.currentPage == 1) {
                store?.requestKey = ByteEncoder.md5(pageId)
                store?.loadMore = false
            } else {
                store?.loadMore = true
            }
            // useCache and cacheEnabled are separate flags, both passed through unchanged.
            store?.useCache = params.useCache
            store?.parser = parser
            store?.pageId = pageId
            store?.cacheEnabled = params.cacheEnabled
            store?.fetchList(url, body, getCallback())
        }
    }

    /**
     * 请求参数封装类
     */
    class TopicMoreParams(
        oneClassifyId: Int,
        twoClassifyId: Int,
        threeClassifyId: Int,
        currentPage: Int,
        pageSize: Int
    ) : RequestParams {
        /**
         * Being internal, this flag can be set only by code in the same module, such as
         * TopicMorePresenter.
         */
        internal var useCache: Boolean = false
        /**
         * 是否使用缓存
         */
        var cacheEnabled: Boolean = true
        var refresh: Boolean = false
        val oneClassifyId: Int? = oneClassifyId
        val twoClassifyId: Int? = twoClassifyId
        val threeClassifyId: Int? = threeClassifyId
        val currentPage: Int? = currentPage
        val pageSize: Int? = pageSize
    }

    /**
     * 请求返回结果封装类
     */
    class TopicMoreResponse : ResponseData {
        var firstId: Int? = null
        var secondId: Int? = null
        var thirdId: Int? = null
        var hasMore: Boolean = false
        var firstName: String? = null
        var secondName: String? = null
        var thirdName: String? = null
        var fourthName: String? = null
        var list: List<*>? = null
    }
}
