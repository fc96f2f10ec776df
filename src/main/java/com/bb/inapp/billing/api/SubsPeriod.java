/*
 * Product id names held as source-retained annotation constants; BillingService matches them as
 * substrings of the stored product id to decide subscription status.
 */
package com.bb.inapp.billing.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SubsPeriod {
    String SUBS_WEEKLY = "subs_weekly";
    String SUBS_MONTHLY = "subs_monthly";
    String SUBS_QUARTERLY = "subs_quarterly";
    String SUBS_HALF_YEARLY = "subs_half_yearly";
    String SUBS_YEARLY = "subs_yearly";
    String INAPP_SUBS_LIFELONG_VIP = "inapp_subs_lifelong_vip";
}
