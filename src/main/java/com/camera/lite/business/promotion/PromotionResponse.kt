/*
 * Carries the result code and parsed banners from PromotionRequester to PromotionManager.
 */
package com.camera.lite.business.promotion

import quanodor.BaseRepository

class PromotionResponse {

    class ResponseData : BaseRepository.ResponseData {
        var banners: MutableList<PromotionBanner>? = null
        var code: Int? = null
    }
}
