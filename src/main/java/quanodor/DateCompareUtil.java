/*
 * Decides whether two millisecond timestamps fall on the same calendar day. Each is loaded into
 * one of two shared static calendars in the default time zone, and their year, month and day of
 * year are compared.
 */
package quanodor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateCompareUtil {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private static Calendar calendarA = new GregorianCalendar();
    private static Calendar calendarB = new GregorianCalendar();

    public static boolean isSameDay(long fistHappen, long lastHappen){
        return isSameFields(fistHappen, lastHappen, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns false at the first field that differs.
     */
    private static boolean isSameFields(long aMills, long bMills, int... fields) {
        calendarA.setTimeInMillis(aMills);
        calendarB.setTimeInMillis(bMills);
        for (int field : fields) {
            if(calendarA.get(field) != calendarB.get(field)){
                return false;
            }
        }
        return true;
    }

}
