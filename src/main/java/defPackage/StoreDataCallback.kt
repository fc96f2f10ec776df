package defPackage

import com.fennomex.camera.lite.store.kotlin.constant.ResultCode
import quanodor.BannerInfo

/**
 * StoreDataLoader calls these on the UI thread; a null banner list triggers neither.
 */
interface StoreDataCallback {
    /**
     * The request of Store Data is success.
     *
     * @param bannerList  the data of banner
     */
    fun onSuccess(bannerList: List<BannerInfo>)

    /**
     * The request of Store Data is failure. Something is wrong.
     *
     * @param errorCode the error code of this request, you should know the error type by this field
     */
    fun onError(errorCode: ResultCode)
}
