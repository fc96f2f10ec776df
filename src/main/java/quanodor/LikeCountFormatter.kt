/*
 * Turns counts into short display strings. formatLikeTimes adds comma grouping below one million
 * and shows whole millions plus "M+" above that. formatCount and formatCountCompact give the same
 * results, cutting counts down to whole K or M.
 */
package quanodor

import java.text.DecimalFormat

class LikeCountFormatter {

    companion object {
        private var decimalFormat: DecimalFormat? = null

        @JvmStatic
        fun formatLikeTimes(likeTimes: Long): String {
            // The pattern is built on the first call and then reused by every later call.
            if (decimalFormat == null) {
                decimalFormat = DecimalFormat(",###")
            }
            val suffix = 1000000L // 1百万
            // Example: 999999 prints as "999,999", and 2500000 divides to 2 and prints "2M+".
            return if (likeTimes < suffix) {
                decimalFormat!!.format(likeTimes)
            } else {
                (decimalFormat!!.format(likeTimes / suffix) + "M+")
            }
        }

        fun formatCount(count: Int): String {
            // Integer division truncates, so 1999 gives "1K" and 1500000 gives "1M". Negative
            // counts take the first branch unchanged.
            return if (count < 1000) {
                count.toString()
            } else if (count < 1000 * 1000) {
                (count / 1000).toString() + "K"
            } else {
                (count / 1000000).toString() + "M"
            }
        }

        fun formatCountCompact(count: Int): String {
            return if (count < 1000) {
                count.toString()
            } else if (count < 1000 * 1000) {
                val number: Int = count / 1000
                number.toString() + "K"
            } else {
                val number: Int = count / 1000000
                number.toString() + "M"
            }
        }
    }
}
