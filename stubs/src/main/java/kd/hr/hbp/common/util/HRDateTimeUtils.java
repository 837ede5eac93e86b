// Stand-in for the HR base module's date helpers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public final class HRDateTimeUtils {

    private HRDateTimeUtils() {
    }

    public static String format(Date date, String pattern) {
        return WTCDateUtils.date2Str(date, pattern);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /**
     * Whether the day of a is before the day of b.
     */
    public static boolean dayBefore(Date a, Date b) {
        return day(a).compareTo(day(b)) < 0;
    }

    /**
     * Whether the day of a is after the day of b.
     */
    public static boolean dayAfter(Date a, Date b) {
        return day(a).compareTo(day(b)) > 0;
    }

    private static String day(Date date) {
        return format(date, "yyyyMMdd");
    }

    public static Date addDay(Date date, int days) {
        return WTCDateUtils.addDays(date, days);
    }
}
