package quanodor

/** Day arithmetic on epoch milliseconds. */
object TimeHelper {
    private const val DAY = 24 * 60 * 60 * 1000L

    /** Whole local calendar days from `from` to `to` (0 on the same day). */
    @JvmStatic
    fun daysBetween(to: Long, from: Long): Long =
        Math.round((DayTimeUtils.getDayStartTime(to) - DayTimeUtils.getDayStartTime(from)).toDouble() / DAY)
}
