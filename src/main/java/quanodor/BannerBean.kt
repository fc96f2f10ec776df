/*
 * Holds a type code and a payload; the PromotionBanner constructor sets type 0, and the other
 * constructor takes both values.
 */
package quanodor

import com.camera.lite.business.promotion.PromotionBanner

class BannerBean {
    private var type = 0
    private var data: Any
    constructor(infoBean: PromotionBanner) {
        type = 0
        data = infoBean
    }

    constructor(type: Int, data: Any) {
        this.type = type
        this.data = data
    }

    fun getType(): Int {
        return type
    }

    fun getData(): Any {
        return data
    }



}
