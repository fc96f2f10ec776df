package quanodor

import java.util.Calendar

object DayTimeUtils {
    /** Local midnight of the day that `time` falls on. */
    @JvmStatic
    fun getDayStartTime(time: Long): Long = Calendar.getInstance().run {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }
}
