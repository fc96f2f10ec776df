/*
 * Fetches the store's recommend banners in the background and delivers the outcome to a
 * StoreDataCallback on the UI thread. load reads the request URL from SolidStoreProp, builds the
 * banner parameters and starts StoreLoadTask on a bolts background thread. The repository's result
 * callback then re-posts success or error through Task.UI_THREAD_EXECUTOR.
 */
package defPackage

import android.content.Context
import bolts.Task
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import quanodor.BaseRepository
import quanodor.RecommendBannerRepository
import quanodor.ResponseHolder
import quanodor.SolidStoreProp
import quanodor.StoreRequestBuilder
import java.util.concurrent.Callable

object StoreDataLoader {
    private val DEBUG = false
    private val TAG = if (DEBUG) StoreDataLoader::class.java.name else null

    fun load(cxt: Context, callback: StoreDataCallback) {
        val solidStoreProp = SolidStoreProp.getInstance(cxt)
        val domain = solidStoreProp.requestUrl
        val redesignParams: String = StoreRequestBuilder.buildBannerRequest(2)

        val bannerRepository = RecommendBannerRepository(cxt)
        val task = StoreLoadTask(bannerRepository, domain, redesignParams, callback)
        Task.callInBackground(task)
    }

    private class StoreLoadTask(
        private val bannerRepository: RecommendBannerRepository,
        private val requestUrl: String,
        private val requestParams: String,
        private val callback: StoreDataCallback
    ) : Callable<Unit> {

        override fun call() {
            requestData()
        }

        private fun requestData() {
            bannerRepository.loadBanners(requestUrl, requestParams, object :
                BaseRepository.ResultCallback<ResponseHolder.TypedResponse> {
                override fun onSuccessComplete(response: ResponseHolder.TypedResponse) {
                    // Hops to the UI thread so StoreDataCallback implementations may touch views
                    // directly.
                    Task.call({
                        val data = response.data
                        if (data == null) {
                            callback.onError(ResultCode.CODE_DATA_NULL)
                        } else {
                            // A response whose data is present but whose bannerList is null
                            // reaches neither onSuccess nor onError.
                            data.bannerList?.let {
                                callback.onSuccess(it)
                            }
                        }
                    }, Task.UI_THREAD_EXECUTOR)
                }

                override fun onError2(errorCode: ResultCode) {
                    Task.call({ callback.onError(errorCode) }, Task.UI_THREAD_EXECUTOR)
                }

                // Only onSuccessComplete delivers data; this second success hook does nothing
                // here.
                override fun onSuccess2(response: ResponseHolder.TypedResponse) {
                }
            })
        }
    }
}
