// Stand-in for the attendance base module's date helpers.
package kd.wtc.wtbs.common.util;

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
