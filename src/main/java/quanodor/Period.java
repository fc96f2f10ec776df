/*
 * Parses ISO-8601 period text such as 'P1Y2M3W4D' into years, months and days, folding weeks into
 * days at seven days each. parse uses parseComponent to apply signs and the exact add and multiply
 * helpers to check for overflow. It returns ZERO for text that does not match or names no
 * component.
 */
package quanodor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Period: 表示了一个时间段, 跟 java.time.Period 一样
 * 摘取必需部份进行实现
 */

public final class Period {
    private final int years;
    private final int months;
    private final int days;

    public static final Period ZERO = new Period(0, 0, 0);

    /**
     * The optional leading sign applies to the whole period, and each number may also carry its
     * own sign. Matching ignores case, so 'p2d' is accepted.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?", Pattern.CASE_INSENSITIVE);

    public final int getDays() {
        return this.days;
    }

    /**
     * A leading '-' negates every component: '-P1W2D' gives weeks -1 and days -2, stored as days
     * -9. Text with no components, such as 'P', gives ZERO, and so does a number too large for an
     * int. An ArithmeticException from folding weeks into days is not caught here and reaches the
     * caller.
     */
    public static Period parse(CharSequence text) {
        Matcher matcher = PATTERN.matcher(text);
        if (matcher.matches()) {
            int negate = "-".equals(matcher.group(1)) ? -1 : 1;
            String yearStr = matcher.group(2);
            String monthStr = matcher.group(3);
            String weekStr = matcher.group(4);
            String dayStr = matcher.group(5);
            if (yearStr != null || monthStr != null || dayStr != null || weekStr != null) {
                try {
                    int years = Period.parseComponent(text, yearStr, negate);
                    int months = Period.parseComponent(text, monthStr, negate);
                    int weeks = Period.parseComponent(text, weekStr, negate);
                    int days = Period.parseComponent(text, dayStr, negate);
                    return create(years, months, Period.addExact(days, Period.multiplyExact(weeks, 7)));
                } catch (NumberFormatException ignore) {
                }
            }
        }
        return ZERO;
    }

    /**
     * An overflow has happened exactly when the result's sign differs from the signs of both
     * operands, as with Integer.MAX_VALUE + 1.
     */
    public static int addExact(int x, int y) {
        int r = x + y;
        if (((x ^ r) & (y ^ r)) < 0) {
            throw new ArithmeticException("integer overflow");
        }
        return r;
    }

    public static int multiplyExact(int x, int y) {
        long r = (long) x * (long) y;
        int ir = (int) r;
        if (ir == r) {
            return ir;
        }
        throw new ArithmeticException("integer overflow");
    }

    /**
     * A missing group counts as 0. If applying the sign overflows, which happens only for
     * -2147483648 under a negative prefix, the component becomes 0.
     */
    private static int parseComponent(CharSequence parsedText, String str, int negate) {
        if (str == null) {
            return 0;
        }
        int val = Integer.parseInt(str);
        try {
            return Period.multiplyExact(val, negate);
        } catch (ArithmeticException ex) {
            return 0;
        }
    }

    private static Period create(int years, int months, int days) {
        // The bitwise OR is zero only when all three values are zero, so every empty period shares
        // the ZERO instance.
        if ((years | months | days) == 0) {
            return ZERO;
        }
        return new Period(years, months, days);
    }

    private Period(int years, int months, int days) {
        this.years = years;
        this.months = months;
        this.days = days;
    }

    /**
     * Approximates a month as 30 days and a year as 365. For example, P1Y2M3D gives 365 + 60 + 3 =
     * 428 days, which is 36,979,200,000 ms.
     */
    public final long toMillis() {
        return 1000 * (24 * 3600 * (long) days + 30 * 24 * 3600 * (long) months + 365 * 24 * 3600 * (long) years);
    }
}
