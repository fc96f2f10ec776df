/*
 * Keeps an in-memory list of promotion banners from PromotionManager's cache, loaded on
 * construction and copied out under the instance lock.
 */
package quanodor

import com.camera.lite.business.promotion.PromotionBanner

public class PromotionCache  {

    private val promotions = arrayListOf<PromotionBanner>()

    init {
        loadPromotions()
    }


    @Synchronized
    fun copyPromotions(list: MutableList<PromotionBanner>?) {
        // A null target receives nothing, but an empty cache still reloads; the reload only helps
        // later calls, not this one.
        list?.addAll(promotions)
        if (promotions.isEmpty()) {
            loadPromotions()
        }
    }

    @Synchronized
    private fun loadPromotions() {
        val appContext = AppContext.getApplication()
        promotions.clear()
        promotions.addAll(com.camera.lite.business.promotion.PromotionManager.getCachedBanners(3, appContext))
    }

}
