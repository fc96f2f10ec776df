/*
 * Builds a category request body and a cache key from the three classify ids, then hands both, the
 * store URL and the inherited parser and callback to a StoreCategoryRepository that loads the
 * categories.
 */
package quanodor

import android.content.Context
import android.util.Log
import org.json.JSONException

/**
 * 插图分类数据请求类
 */

class CategoryRepository(private val context: Context) : BaseRepository<CategoryRepository.CategoryRequest, CategoryRepository.CategoryResponse>() {
    private val TAG = "StoreCategoryRepository"

    private var debugEnabled = false
    private var cache: StoreCategoryRepository? = StoreCategoryRepository(context)

    override fun doRequest(params: CategoryRequest?) {
        fetchCategories(params)
    }

    fun fetchCategories(request: CategoryRequest?) {
        // A null request does nothing and reports nothing to the callback.
        request?.let {
            var requestContent: String? = null;
            // If the builder throws JSONException, requestContent stays null and is still passed
            // on to loadCategories.
            try {
                requestContent = StoreRequestBuilder.buildClassifyRequest(it.rootId, it.oneClassifyId, it.twoClassifyId);
            } catch (e: JSONException) {
            }
            val storeProp = SolidStoreProp.getInstance(context)
            val requestUrl = storeProp.requestUrl
            cache?.setResponseParser(parser)
            // The key joins the URL and ids as text, so a null id appears as "null"; the key
            // itself names the event, and its MD5 is the request key.
            val rKey = requestUrl + it.rootId + it.oneClassifyId + it.twoClassifyId + ".3"
            if (debugEnabled) {
                Log.d(TAG, "=========rKey=========$rKey");
            }
            cache?.setEventName(rKey)
            cache?.setRequestKey(ByteEncoder.md5(rKey))
            cache?.setUseCache(it.cacheEnabled)
            cache?.loadCategories(requestUrl,requestContent,getCallback())
        }
    }

    class CategoryRequest(
            val rootId: Int?,
            val oneClassifyId: Int?,
            val twoClassifyId: Int?
    ) : RequestParams {
        var cacheEnabled = true
    }

    class CategoryResponse : ResponseData {
        var totalCount: Int? = null

        var categories: List<*>? = null

        var hasMore: Boolean = false
    }
}
