/*
 * Builds the base-info request body and hands it to a StoreCategoryRepository, with the category
 * URL and an MD5 cache key of that URL. The store performs the load and reports through this
 * repository's callback.
 */
package quanodor

import android.content.Context
import android.text.TextUtils
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

class CategoryListRepository(mContext: Context) : BaseRepository<CategoryListRepository.CacheParams, CategoryRepository.CategoryResponse>() {
    private val store = StoreCategoryRepository(mContext)

    override fun doRequest(params: CacheParams?) {
        loadCategories(params)
    }

    /**
     * 加载服务端分类数据
     */
    fun loadCategories(params: CacheParams?) {
        var body: String? = null
        try {
            body = StoreRequestBuilder.buildBaseInfoRequest()
        } catch (e: Exception) {
        }

        // A builder exception leaves body null, so both a failed build and an empty body report
        // CODE_REQUEST_ERROR and nothing is sent.
        if (TextUtils.isEmpty(body)) {
            getCallback().onError2(ResultCode.CODE_REQUEST_ERROR)
            return
        }
        val url = UnsplashUrls.getCategoryUrl()

        store.setResponseParser(parser)
        val pageId = ByteEncoder.md5(url)
        store.setRequestKey(pageId)
        // Null params fall back to using the cache.
        store.setUseCache(params?.useCache ?: true)
        store.loadCategories(url, body, getCallback())
    }

    class CacheParams(val useCache: Boolean) : RequestParams
}
