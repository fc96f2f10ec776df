/*
 * Entry points that turn store requests into repository calls: each builds the params for a
 * category, topic or topic page, picks a JSON parser, and hands repository, params, parser and an
 * adapter callback to CaseDispatcher. The adapters convert BaseRepository.ResultCallback events
 * into the caller's onResult/onError: a non-empty list from onSuccess2 is passed with !hasMore,
 * one from onSuccessComplete with false, and an empty or null list becomes CODE_DATA_NULL.
 */
package quanodor

import android.content.Context
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

/**
 * 插图/类目/贴纸等数据的加载
 */

object StoreContentLoader {
    /**
     * Loads a classify-tree category list; useCache is copied to the request's cacheEnabled, which
     * CategoryRepository passes on to its cache.
     */
    fun loadCategories(context: Context, rootId: Int, pageNo: Int, useCache: Boolean, stickerCallback: ResultCallback<List<SolidCategoryInfo>>) {
        // The rootId argument is sent as oneClassifyId and pageNo as twoClassifyId, with no root
        // id.
        val request = CategoryRepository.CategoryRequest(rootId = null, oneClassifyId = rootId, twoClassifyId = pageNo)
        request.cacheEnabled = useCache
        val parser = ClassifyTreeParser(context)
        requestStickerCategories(context, request, parser, stickerCallback)
    }

    fun loadCategoryList(context: Context, type: Int, stickerCallback: ResultCallback<List<SolidCategoryInfo>>) {
        // Types 0, 4 and 6 keep this root-only request and differ only in parser.
        var request = CategoryRepository.CategoryRequest(rootId = 0, oneClassifyId = null, twoClassifyId = null)
        var parser: JsonParser? = null
        when (type) {
            0 -> parser = SpecialTopicParser(context)

            // Types 2 and 5 instead request a fixed classify pair and parse it as a classify tree.
            2 -> {
                request = CategoryRepository.CategoryRequest(rootId = null, oneClassifyId = 800000, twoClassifyId = 8020)
                parser = ClassifyTreeParser(context)
            }

            4 -> parser = CategoryTopicParser(context, type)

            5 -> {
                request = CategoryRepository.CategoryRequest(rootId = null, oneClassifyId = 900000, twoClassifyId = 9007)
                parser = ClassifyTreeParser(context)
            }

            6 -> parser = BannerTopicParser(context)
        }
        // Any type other than 0, 2, 4, 5 or 6 leaves parser null, so the !! throws
        // NullPointerException.
        requestStickerCategories(context, request, parser!!, stickerCallback)
    }

    fun loadStickerTopics(context: Context, type: Int, bannerId: Int, pageSize: Int, pageNo: Int, topicCallback: ResultCallback<List<StickerTopicInfo>>) {
        // Types 0, 4 and 6 pick oneClassifyId 800000, 900000 or 1100000; any other type leaves
        // params null, and params!! below throws.
        var params: StoreTopicRepository.StoreTopicParams? = null
        when (type) {
            // currentPage is one-based: pageNo 0 becomes page 1.
            0 -> params = StoreTopicRepository.StoreTopicParams(oneClassifyId = 800000,
                    twoClassifyId = bannerId,
                    currentPage = pageNo + 1,
                    pageSize = pageSize,
                    topSize = -1)
            4 -> params = StoreTopicRepository.StoreTopicParams(oneClassifyId = 900000,
                    twoClassifyId = bannerId,
                    currentPage = pageNo + 1,
                    pageSize = pageSize,
                    topSize = -1)
            6 -> params = StoreTopicRepository.StoreTopicParams(oneClassifyId = 1100000,
                    twoClassifyId = bannerId,
                    currentPage = pageNo + 1,
                    pageSize = pageSize,
                    topSize = -1)
        }
        val repository = StoreTopicRepository(context)

        when {
            // The first page (pageNo 0) is flagged as a refresh; later pages are not.
            pageNo == 0 -> {
                params?.let { it.refresh = true }
            }
        }

        val parser = StickerTopicParser(context, bannerId)
        val solidTaskDispatcher = CaseDispatcher.getInstance()
        // Topic pages go through StoreTopicRepository and a StickerTopicParser that receives
        // bannerId.
        solidTaskDispatcher.execute(repository, params!!, parser, object : BaseRepository.ResultCallback<StoreTopicRepository.StoreTopicResponse> {
            override fun onSuccess2(result: StoreTopicRepository.StoreTopicResponse) {
                val topics = result.list
                if (!topics.isNullOrEmpty()) {
                    // The second argument is !hasMore, so a response with hasMore false tells the
                    // caller this is the last page.
                    topicCallback.onResult(topics as List<StickerTopicInfo>, !result.hasMore)
                } else {
                    topicCallback.onError(ResultCode.CODE_DATA_NULL)
                }
            }

            override fun onSuccessComplete(result: StoreTopicRepository.StoreTopicResponse) {
                val topics = result.list
                if (!topics.isNullOrEmpty()) {
                    // Results through onSuccessComplete always pass false for the second argument,
                    // whatever hasMore holds.
                    topicCallback.onResult(topics as List<StickerTopicInfo>, false)
                } else {
                    topicCallback.onError(ResultCode.CODE_DATA_NULL)
                }
            }

            override fun onError2(errorCode: ResultCode) {
                topicCallback.onError(errorCode)
            }
        })
    }

    /**
     * Requests one page of stickers inside a topic identified by three classify ids; cacheLogic
     * goes to StickerParser and useCache to the params.
     */
    fun loadTopicMore(context: Context, rootId: Int, twoClassifyId: Int, topicId: Int, pageNo: Int, pageSize: Int, cacheLogic: Boolean, useCache: Boolean, topicMoreCallback: ResultCallback<List<StickerInfo>>) {
        val params = TopicMoreRepository.TopicMoreParams(oneClassifyId = rootId,
                twoClassifyId = twoClassifyId,
                threeClassifyId = topicId,
                currentPage = pageNo + 1,
                pageSize = pageSize)
        params.useCache = useCache
        when {
            // As in loadStickerTopics, pageNo is zero-based: pageNo 0 sends currentPage 1 with
            // refresh set, pageNo 2 sends currentPage 3.
            pageNo == 0 -> {
                params.refresh = true
            }
        }
        val repository = TopicMoreRepository(context)
        val parser = StickerParser(context, cacheLogic)
        val dispatcher = CaseDispatcher.getInstance()
        // Same adapter pattern as loadStickerTopics, yielding StickerInfo lists.
        dispatcher.execute(repository, params, parser, object : BaseRepository.ResultCallback<TopicMoreRepository.TopicMoreResponse> {
            override fun onSuccess2(result: TopicMoreRepository.TopicMoreResponse) {
                val topics = result.list
                if (!topics.isNullOrEmpty()) {
                    topicMoreCallback.onResult(topics as List<StickerInfo>, !result.hasMore)
                } else {
                    topicMoreCallback.onError(ResultCode.CODE_DATA_NULL)
                }
            }

            override fun onSuccessComplete(result: TopicMoreRepository.TopicMoreResponse) {
                val topics = result.list
                if (!topics.isNullOrEmpty()) {
                    topicMoreCallback.onResult(topics as List<StickerInfo>, false)
                } else {
                    topicMoreCallback.onError(ResultCode.CODE_DATA_NULL)
                }
            }

            override fun onError2(errorCode: ResultCode) {
                topicMoreCallback.onError(errorCode)
            }
        })
    }

    fun loadTopicMoreByType(context: Context, topicId: Int, pageNo: Int, pageSize: Int, type: Int, topicMoreCallback: ResultCallback<List<StickerInfo>>) {
        // Only types 5 and 2 load anything, with the same classify pairs loadCategoryList uses for
        // those types (900000/9007 and 800000/8020); other types return with no callback.
        if (type == 5) {
            // Type 5 passes cacheLogic false and type 2 true; both pass useCache true.
            loadTopicMore(context, 900000, 9007, topicId, pageNo, pageSize, false, true, topicMoreCallback)
        } else if (type == 2) {
            loadTopicMore(context, 800000, 8020, topicId, pageNo, pageSize, true, true, topicMoreCallback)
        }
    }

    private fun requestStickerCategories(context: Context, request: CategoryRepository.CategoryRequest, paser: JsonParser, callback: ResultCallback<List<SolidCategoryInfo>>) {
        // Each call builds its own CategoryRepository.
        val cacheRepository = CategoryRepository(context)
        val dispatcher = CaseDispatcher.getInstance()
        dispatcher.execute(cacheRepository, request, paser, object : BaseRepository.ResultCallback<CategoryRepository.CategoryResponse> {
            override fun onSuccess2(result: CategoryRepository.CategoryResponse) {
                val categories = result.categories
                if (!categories.isNullOrEmpty()) {
                    callback.onResult(categories as List<SolidCategoryInfo>, !result.hasMore)
                } else {
                    callback.onError(ResultCode.CODE_DATA_NULL)
                }
            }

            override fun onSuccessComplete(result: CategoryRepository.CategoryResponse) {
                val categories = result.categories
                if (!categories.isNullOrEmpty()) {
                    callback.onResult(categories as List<SolidCategoryInfo>, false)
                } else {
                    callback.onError(ResultCode.CODE_DATA_NULL)
                }
            }

            override fun onError2(errorCode: ResultCode) {
                callback.onError(errorCode)
            }
        })
    }
}
