package quanodor

import com.camera.lite.business.promotion.PromotionBanner

/**
 * Home list interface
 */
interface HomeListView : BaseView {
    /** Show tab keys */
    fun showTabKeys(tabKeys: List<String>)

    /** Show template items */
    fun showTemplates(templates: List<StickerInfo?>)

    /** Show promotions */
    fun showPromotions(promotions: List<PromotionBanner>)
}
