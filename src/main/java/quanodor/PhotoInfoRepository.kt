/*
 * Sends a request for one photo id to the downloaded URL; the HTTP callback passed has an empty
 * body, so nothing is done with the response.
 */
package quanodor

import android.text.TextUtils
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode

class PhotoInfoRepository : BaseRepository<PhotoInfoRepository.PhotoParams, PhotoInfoRepository.PhotoResponse>() {

    override fun doRequest(params: PhotoParams?) {
        loadPhotoInfo(params)
    }

    fun loadPhotoInfo(params: PhotoParams?) {
        // Null params return without calling the callback, so the caller gets neither success nor
        // error.
        if(null == params) {
            return
        }
        var requestBody: String? = null
        try {
            requestBody = StoreRequestBuilder.buildPhotoRequest(params.photoId)
        } catch (e: Exception) {
        }
        // A builder exception leaves the body null, which is reported as CODE_REQUEST_ERROR.
        if (TextUtils.isEmpty(requestBody)) {
            getCallback().onError2(ResultCode.CODE_REQUEST_ERROR)
            return
        }
        val requestUrl = UnsplashUrls.getDownloadedUrl()
        requestBody?.let { NetworkRequester.getInstance().sendRequest(requestUrl, requestBody, HttpTaskManager.HttpCallback { }, 1) }
    }

    class PhotoParams(val photoId: String) : RequestParams

    class PhotoResponse : ResponseData
}
