/*
 * Splits the configured product list into subscription ids and lifelong ids. It also sorts billing
 * SkuDetails by price and picks a default selection index that is always within range.
 */
package quanodor

import com.android.billingclient.api.SkuDetails

object SubscribeSkuHelper {
    
    fun getMonthlySkus(): ArrayList<String> {
        val result = ArrayList<String>()
        val configString = SubscribeConfig.getSubsConfig()
        // Entries are split on commas as they are, with no trimming. Ids containing the lifelong
        // marker go to getLifelongSkus, and all others come here.
        configString.split(",").forEach { sku ->
            if (!sku.contains("inapp_subs_lifelong_vip")) {
                result.add(sku)
            }
        }
        return result
    }

    fun getLifelongSkus(): ArrayList<String> {
        val result = ArrayList<String>()
        val configString = SubscribeConfig.getSubsConfig()
        configString.split(",").forEach { sku ->
            if (sku.contains("inapp_subs_lifelong_vip")) {
                result.add(sku)
            }
        }
        return result
    }
    
    fun sortSkus(skuList: List<SkuDetails>?): List<SkuDetails> {
        // A null or empty input gives an empty list.
        return if (skuList.isNullOrEmpty()) emptyList() else skuList.sortedWith(PriceComparator())
    }
    
    fun getDefaultSelection(skuList: List<SkuDetails>?): Int {
        if (skuList.isNullOrEmpty()) return 0
        val position = SubscribeConfig.getSelectPosition()
        // A configured -1, or a position past the end such as 4 with 3 SKUs, yields 0.
        return if (position in 0 until skuList.size) position else 0
    }
    
    fun getStatStyle(): String {
        return SubscribeConfig.getStatStyle()
    }

    class PriceComparator : Comparator<SkuDetails> {
        override fun compare(skuA: SkuDetails, skuB: SkuDetails): Int {
            // Compares price in micros in ascending order, so the cheapest SKU sorts first.
            return compareValues(skuA.priceAmountMicros, skuB.priceAmountMicros)
        }
    }
}
