package quanodor

import com.bb.inapp.billing.api.BillingService

/**
 * The user's paid ("pro") state, as the cutout editor checks it after the purchase screen
 * returns: an active subscription in the billing service.
 */
class ProManager {
    companion object {
        fun isPro(): Boolean = BillingService.hasActiveSubscription(AppContext.getContext())
    }
}
