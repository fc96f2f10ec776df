/*
 * Wraps a SKU list so SubscribeSkuHelper.sortSkus runs off the UI thread through
 * Task.callInBackground.
 */
package defPackage

import quanodor.SubscribeSkuHelper
import com.android.billingclient.api.SkuDetails
import java.util.concurrent.Callable

internal class SkuListCallable(private val list: List<SkuDetails>?) : Callable<List<SkuDetails>> {
    override fun call(): List<SkuDetails> {
        return SubscribeSkuHelper.sortSkus(list)
    }
}
