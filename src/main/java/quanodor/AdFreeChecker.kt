/*
 * Decides whether ads are suppressed. The result is always true unless the native ad flag is on
 * and the remote ad-free switch is off; in that case the user's subscription state decides.
 */
package quanodor

import com.bb.inapp.billing.api.BillingService
import com.fennomex.camera.lite.ad.NativeFlowAdManager

object AdFreeChecker {
    
    private var cachedVipState: Boolean? = null
    
    fun isAdFree(): Boolean {
        return if (NativeFlowAdManager.isJuheEnabled() && !RemoteConfig.isAdFreeEnabled()) {
            // The first billing lookup is cached for the life of the process. setCachedVipState
            // overwrites the cached value, and nothing here clears it.
            cachedVipState ?: run {
                val isVip = BillingService.hasActiveSubscription(AppContext.getContext())
                cachedVipState = isVip
                isVip
            }
        } else {
            true
        }
    }
    
    fun setCachedVipState(isVip: Boolean) {
        cachedVipState = isVip
    }
}
