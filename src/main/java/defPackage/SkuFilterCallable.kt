/*
 * Runs SubscribeSkuHelper.sortSkus over a fixed list of SkuDetails as a Callable, so the list can
 * be sorted on a background thread.
 */
package defPackage

import com.android.billingclient.api.SkuDetails
import quanodor.SubscribeSkuHelper
import java.util.concurrent.Callable

internal class SkuFilterCallable(private val skuDetailsList: List<SkuDetails>) : Callable<List<SkuDetails>> {

    override fun call(): List<SkuDetails> {
        return filterSkus()
    }

    private fun filterSkus(): List<SkuDetails> {
        return SubscribeSkuHelper.sortSkus(this.skuDetailsList)
    }
}
