// Part of the billing wrapper stand-in (org.trade.billing): the user number and payload that the
// wrapper attaches to payment reports; unset unless the app sets them.
package org.trade.billing;

public class PaymentInfo {
    public static String userNo;
    public static String payload;
}
