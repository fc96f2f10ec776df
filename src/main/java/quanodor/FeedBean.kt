/*
 * Wraps a feed entry as a type code plus a payload. A PromotionBanner gets TYPE_BANNER, a
 * BannerBean list gets TYPE_BANNER_LIST, and the general constructor takes any type with a
 * nullable payload.
 */
package quanodor

import com.camera.lite.business.promotion.PromotionBanner

class FeedBean {

    private var type = 0
    private var data: Any? = null

    companion object {
        const val TYPE_BANNER = 1536
        const val TYPE_BANNER_LIST = 2304
    }

    constructor(type: Int, data: Any?) {
        this.type = type
        this.data = data
    }

    constructor(promotionInfo: PromotionBanner) {
        type = TYPE_BANNER
        data = promotionInfo
    }

    constructor(bannerInfoBean: ArrayList<BannerBean>) {
        type = TYPE_BANNER_LIST
        data = bannerInfoBean;
    }

    fun getType(): Int {
        return type
    }

    /**
     * Only the payload can be replaced; type has no setter, so it keeps the value set at
     * construction.
     */
    fun setData(data: Any?) {
        this.data = data
    }

    fun getData(): Any? {
        return data
    }

    override fun toString(): String {
        return "FeedBean(type=$type, data=$data)"
    }

}
