/*
 * Loads paged feed items from the server, keeps recent refreshes in a JSON cache file, and parses
 * either source into PagedResult<FeedBean>. fetchPage builds the request and passes the response
 * through parseJson. On a refresh that returns items it rewrites or merges the cache file and
 * stores the fetch time in shared preferences. loadFromCache reads that file back, and
 * isCacheFresh compares the stored time with the configured lifetime. A pending deep-link key is
 * sent with each request until a refresh returns items.
 */
package com.fennomex.camera.lite.home.template.model

import android.content.Context
import com.belsaren.quanodor.free.CameraApp
import com.belsaren.quanodor.materialugc.bean.MaterialBean
import com.fennomex.camera.lite.deeplink.DeepLinkManager
import com.fennomex.camera.lite.utils.FileUtils2 as FileCacheUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import quanodor.ApiConfig
import quanodor.FeedBean
import quanodor.FeedConfig
import quanodor.PagedResult
import quanodor.RemoteConfig
import quanodor.StickerInfo
import quanodor.UploadClient

class FeedRepository(private val feedType: FeedType) {

    /**
     * One hour in milliseconds (3,600,000); isCacheFresh multiplies it by the configured hour
     * count.
     */
    private val cacheDurationMs: Int = 60 * 60 * 1000
    /**
     * Each FeedType gets its own cache file, e.g. feed_DISCOVER_cache_file.json.
     */
    private val cacheFileName = "feed_${feedType.name}_cache_file.json"
    /**
     * Size limit passed to every read of the cache file.
     */
    private val cacheMaxBytes: Long = 10 * 1024 * 1024
    private val preferences = CameraApp.getContext().getSharedPreferences("feed_share_pref", Context.MODE_PRIVATE)
    /**
     * Set when a request carried the deep-link key; cleared together with the key after a refresh
     * that returns items.
     */
    private var deepLinkKeyPending = false

    /**
     * Returns null for a missing, blank or unparsable file, so callers treat all three cases as no
     * cache.
     */
    fun loadFromCache(): PagedResult<FeedBean>? {
        val cache = FileCacheUtils.readFile(CameraApp.getContext(), cacheFileName, cacheMaxBytes)
        if (cache.isNullOrBlank()) {
            return null
        }
        return try {
            parseJson(JSONObject(cache))
        } catch (e: JSONException) {
            null
        }
    }

    fun isCacheFresh(): Boolean {
        // With no stored time the default is now, so the difference is about zero and a
        // never-fetched cache counts as fresh while the configured hours are above zero.
        val last = preferences.getLong("sp_k_template_f_g_d_t",
            System.currentTimeMillis())
        // For example, 2 configured hours give 7,200,000 ms.
        val configTimeCache = RemoteConfig.getFeedCacheHours() * cacheDurationMs.toLong()
        return System.currentTimeMillis() - last < configTimeCache
    }

    fun fetchPage(batchId: Long = 0L, isLoadMore: Boolean? = null,
                  pageSize: Int = FeedConfig.getFeedPageSize()): PagedResult<FeedBean> {
        return UploadClient.postJson("${ApiConfig.getBaseUrl()}feed/v1/getPage", {
            // isLoadMore null or false sends downOrUp 1 and true sends 0; batchId is forced to 0
            // only when isLoadMore is null.
            it.put("downOrUp", if (isLoadMore != true) 1 else 0)
            it.put("currentPage", 0)
            it.put("pageSize", pageSize)
            it.put("batchId", if (isLoadMore == null) 0L else batchId)
            // When the mixed feed is enabled, both types are requested whatever the feed type;
            // otherwise HOME_TEMPLATE asks for 3 and DISCOVER for 1.
            val dataType = when {
                RemoteConfig.isMixedFeedEnabled() -> "[1,3]"
                feedType == FeedType.HOME_TEMPLATE -> "[3]"
                else -> "[1]"
            }
            it.put("dataType", JSONArray(dataType))
            val deepLinkManager = DeepLinkManager.getInstance()
            val deepLinkKey = deepLinkManager.key
            // A pending deep-link key narrows the request. deepLinkKeyPending makes sure the key is
            // reset only after a non-empty refresh.
            if (deepLinkKey != null) {
                it.put("classifyId", deepLinkKey)
                deepLinkKeyPending = true
            }
        }) { jsonObject ->
            return@postJson parseJson(jsonObject).also {
                // Only refreshes with items touch the cache, the timestamp and the deep-link key;
                // load-more pages never do.
                if (it.hasItems() && isLoadMore != true) {
                    // A full page replaces the cache. A shorter one, e.g. 5 of 20 items, gets the
                    // cached items appended, and the result takes the merged list.
                    if (it.items.size == pageSize) {
                        FileCacheUtils.writeFile(CameraApp.getContext(), jsonObject.toString(),
                            cacheFileName)
                    } else {
                        val cache = FileCacheUtils.readFile(CameraApp.getContext(), cacheFileName,
                            cacheMaxBytes)
                        mergeCache(jsonObject, cache)?.let { copy -> it.items = copy.items }
                    }
                    preferences.edit().putLong("sp_k_template_f_g_d_t",
                        System.currentTimeMillis()).apply()
                    if (deepLinkKeyPending) {
                        DeepLinkManager.getInstance().reset()
                        deepLinkKeyPending = false
                    }
                }
            }
        }
    }

    private fun parseJson(jsonObject: Any): PagedResult<FeedBean> {
        return PagedResult<FeedBean>().apply {
            // Input other than a JSONObject yields an empty result with default fields.
            if (jsonObject is JSONObject) {
                offset = jsonObject.optLong("currentPage")
                finished = jsonObject.optInt("ie") == 1
                // pageSize receives the response's batchId value.
                pageSize = jsonObject.optLong("batchId")
            } else {
                return@apply
            }
            val items = ArrayList<FeedBean>()
            // Without an items array the paging fields stay set but items is never assigned.
            val itemsJsonArray = jsonObject.optJSONArray("items") ?: return@apply
            val sessionId = jsonObject.optString("session_id")
            val types = intArrayOf(1, 3)
            repeat(itemsJsonArray.length()) {
                val itemJson = itemsJsonArray.optJSONObject(it) ?: return@repeat
                val dataType = itemJson.optInt("dt")
                // Entries of any other type are skipped, as are null entries.
                if (dataType !in types) {
                    return@repeat
                }
                if (dataType == 1) {
                    val materialBean = MaterialBean(itemJson)
                    // Materials whose classifyOne equals this value are left out of the feed.
                    if (materialBean.classifyOne == 1100000L) return@repeat
                    materialBean.sessionId = sessionId.toLong()
                    items.add(FeedBean(dataType, materialBean))
                } else if (dataType == 3) {
                    // Type-3 entries without a classify object are dropped.
                    val stickerInfo = parseFeedItem(itemJson)
                    if (stickerInfo != null) {
                        stickerInfo.extra = sessionId
                        items.add(FeedBean(dataType, stickerInfo))
                    }
                }
            }
            this.items = items
        }
    }

    private fun parseFeedItem(json: JSONObject): StickerInfo? {
        val classifyInfo = json.optJSONObject("classify") ?: return null
        val info = StickerInfo(json, classifyInfo.optInt("id"),
            classifyInfo.optString("name"))
        return info
    }

    /**
     * Appends every cached item after the new ones inside feedJson itself, writes the combined
     * JSON back as the cache and parses it. Returns null when the cache is blank or either side
     * lacks an items array.
     */
    private fun mergeCache(feedJson: Any?, cache: String?): PagedResult<FeedBean>? {
        if (cache == null || cache.isBlank()) return null
        if (feedJson !is JSONObject) return null
        val feedItems = feedJson.optJSONArray("items") ?: return null
        val cacheItems = JSONObject(cache).optJSONArray("items") ?: return null
        for (i in 0 until cacheItems.length()) {
            cacheItems.optJSONObject(i)?.let {
                feedItems.put(it)
            }
        }
        FileCacheUtils.writeFile(CameraApp.getContext(), feedJson.toString(), cacheFileName)
        return parseJson(feedJson)
    }
}
