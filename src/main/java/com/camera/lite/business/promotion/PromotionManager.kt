/*
 * Coordinates fetching and caching of promotion banners for each PromotionType. Each type maps to
 * a cache key hashed from the request URL and the type. refreshIfNeeded and forceRefresh start a
 * background request that caches the response data, and getCachedBanners reparses that cache.
 * PromotionCache holds the last success time that throttles refreshes. Results reach an optional
 * PromotionCallback on the UI thread.
 */
package com.camera.lite.business.promotion

import android.content.Context
import bolts.Task
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import quanodor.BaseRepository
import quanodor.FileHashUtils

object PromotionManager {

    // ---------------------------------------------------------------- Public

    /**
     * Check if requires network request
     */
    fun refreshIfNeeded(@PromotionType type: Int, context: Context) {
        val requestKey = buildCacheKey(type)
        val requestTime = PromotionCache.getRequestTime(requestKey)
        val interval = PromotionConfig.requestInterval
        val currentTimeMillis = System.currentTimeMillis()
        // Elapsed time is truncated to whole minutes before the comparison, so with the default
        // interval of 60 a refresh happens only after 61 minutes. A key that was never saved reads
        // 0, so the first call always requests.
        if (Math.abs((currentTimeMillis - requestTime) / 60000) > interval) {
            requestBanners(context, null, type, true)
        }
    }

    /**
     * Force refresh
     */
    fun forceRefresh(@PromotionType type: Int, context: Context) {
        requestBanners(context, null, type, true)
    }

    /**
     * Get cached data
     */
    fun getCachedBanners(@PromotionType type: Int, context: Context): List<PromotionBanner> {
        // Only the cache is read here. Entries that fail isValid, including ones whose publish
        // window has closed since caching, are dropped.
        val requester = PromotionRequester(context.applicationContext)
        val requestKey = buildCacheKey(type)
        return requester.loadCachedBanners(context, requestKey)
    }

    /**
     * Check if cover is enabled
     */
    fun isCoverEnabled(): Boolean {
        return PromotionConfig.isCoverShow
    }

    // ---------------------------------------------------------------- Internal

    private fun buildCacheKey(@PromotionType type: Int): String {
        val requestUrl = PromotionConfig.requestUrl
        // Changing the base URL or the path changes the key, so data cached under the old URL is
        // no longer found.
        val composition = requestUrl + "-" + type
        return FileHashUtils.hash(composition.toByteArray())
    }

    /**
     * 请求数据
     *
     * @param cxt       cxt
     * @param callback  callback
     * @param saveToCache 是否缓存数据
     */
    fun requestBanners(
        cxt: Context, callback: PromotionCallback?, @PromotionType type: Int, saveToCache: Boolean) {
        val url = PromotionConfig.requestUrl
        // Built on the calling thread, so a JSONException from the builder reaches the caller
        // rather than the background task.
        val requestJson = PromotionRequestBuilder.buildRequestJson(type)
        val requestKey = buildCacheKey(type)

        // The application context is passed on, so the background work holds no reference to an
        // Activity.
        val context = cxt.applicationContext
        val requester = PromotionRequester(context)

        Task.callInBackground {
            requester.requestBanners(url, requestJson, requestKey, saveToCache,
                object : BaseRepository.ResultCallback<PromotionResponse.ResponseData> {

                    override fun onSuccessComplete(t: PromotionResponse.ResponseData) {
                        //成功后更新最后一次更新时间
                        PromotionCache.saveRequestTime(requestKey)
                        Task.call({
                            val banners = t.banners
                            // Null banners (no "data" object) and an empty list (every entry
                            // invalid) both surface as CODE_DATA_NULL.
                            if (banners == null || banners.isEmpty()) {
                                callback?.onError(ResultCode.CODE_DATA_NULL)
                            } else {
                                callback?.onSuccess(banners)
                            }
                        }, Task.UI_THREAD_EXECUTOR)
                    }

                    override fun onError2(code: ResultCode) {
                        Task.call({ callback?.onError(code) }, Task.UI_THREAD_EXECUTOR)
                    }

                    override fun onSuccess2(t: PromotionResponse.ResponseData) {
                        //no implementation
                    }
                })
        }
    }

    // ---------------------------------------------------------------- InnerClass

    /**
     * 请求接口回调
     */
    interface PromotionCallback {
        /**
         * success callback
         * @param banners List<PromotionBanner>
         */
        fun onSuccess(banners: List<PromotionBanner>)

        /**
         * error callback
         * @param code ResultCode
         */
        fun onError(code: ResultCode)
    }
}
