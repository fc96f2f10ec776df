// Part of the billing wrapper stand-in (org.trade.billing): extras sent with an order
// verification; unset unless the app sets them.
package org.trade.billing;

public class PurchaseExtras {
    public static String supaNo;
    public static String payload;
}
