/*
 * Named subscription lengths. fromMillis picks one by exact match in seconds, and PaymentReporter
 * reports its value as the package name.
 */
package quanodor;

public enum SubscriptionPeriod {

    WEEKLY("weekly"),
    FOUR_WEEKLY("four_weekly"),
    MONTHLY("monthly"),
    QUARTER("quarter"),
    HALF("half"),
    YEARLY("yearly"),
    FOREVER("forever");

    private String value;

    SubscriptionPeriod(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

    public static SubscriptionPeriod fromMillis(long millis) {
        // compared in seconds
        long t = millis / 1000;
        // 604800 s is 7 × 86400; the other constants are 28, 30, 90, 180 and 365 days.
        if (t == 604800) {
            return WEEKLY;
        } else if (t == 2419200) {
            return FOUR_WEEKLY;
        } else if (t == 2592000) {
            return MONTHLY;
        } else if (t == 7776000) {
            return QUARTER;
        } else if (t == 15552000) {
            return HALF;
        } else if (t == 31536000) {
            return YEARLY;
        }
        // Anything else, including 0 or a 366-day year, becomes FOREVER. Integer division drops
        // sub-second millis, so 2592000500 still gives MONTHLY.
        return FOREVER;
    }
}
