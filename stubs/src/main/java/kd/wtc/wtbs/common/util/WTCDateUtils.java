// Stand-in for the attendance base module's date helpers.
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    /**
     * 00:00:00.000 of the date's day; null stays null.
     */
    public static Date getZeroDate(Date date) {
        return date == null ? null : atTime(date, 0, 0, 0, 0);
    }

    /**
     * 23:59:59 of the date's day; null stays null.
     */
    public static Date getDayLastDate(Date date) {
        return date == null ? null : atTime(date, 23, 59, 59, 0);
    }

    /**
     * The start of the day in the default time zone; null stays null.
     */
    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Whether the closed ranges [start1, end1] and [start2, end2] share an instant.
     */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    private static Date atTime(Date date, int hour, int minute, int second, int millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }
}
