// Stand-in for the attendance base module's date helpers.
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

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

    /**
     * The whole days from a's day to b's day: 1 when b is the next day, negative when b is earlier.
     */
    public static int daysBetween(Date a, Date b) {
        long days = TimeUnit.MILLISECONDS.toDays(utcDay(b) - utcDay(a));
        return (int) days;
    }

    private static long utcDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        return utc.getTimeInMillis();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    /**
     * The last day of the month (1 to 12) of the year, at zero time.
     */
    public static Date getLastDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        return calendar.getTime();
    }

    /**
     * The day of the month.
     */
    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DATE);
    }

    public static Integer getNowYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * Whether the date lies in [start, end], both ends included; a null end is open.
     */
    public static boolean betweenDate(Date date, Date start, Date end) {
        return date != null && start != null && !date.before(start) && (end == null || !date.after(end));
    }

    public static String format(LocalDate date) {
        return date == null ? null : date.toString();
    }

    public static Date getBeforeDate(Date date) {
        return addDays(date, -1);
    }

    public static Date getYesterday(Date date) {
        return getZeroDate(addDays(date, -1));
    }

    /**
     * Today at 00:00.
     */
    public static Date getDayBegin() {
        return getZeroDate(new Date());
    }

    public static Date getMaxDate(Date a, Date b) {
        return a == null ? b : b == null || a.after(b) ? a : b;
    }

    public static Date getMaxEndDate() {
        return kd.wtc.wtbs.business.history.service.WTCHisServiceHelper.getMaxEndDate();
    }

    public static boolean isSameDate(Date a, Date b) {
        return a != null && b != null && daysBetween(a, b) == 0;
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Whether the date's day lies in [start, end] by day, both ends included.
     */
    public static boolean betweenDay(Date date, Date start, Date end) {
        return betweenDate(getZeroDate(date), getZeroDate(start), getZeroDate(end));
    }

    /**
     * Whether the two dates fall on the same day.
     */
    public static boolean compareDateWithDayTime(Date a, Date b) {
        return isSameDate(a, b);
    }

    /**
     * The range that the two day ranges share, as one (from, to) pair, or none.
     */
    public static List<Tuples.Tuple2<LocalDate, LocalDate>> getTimeCross(Tuples.Tuple2<LocalDate, LocalDate> a,
                                                                         Tuples.Tuple2<LocalDate, LocalDate> b) {
        LocalDate from = a.item1.isAfter(b.item1) ? a.item1 : b.item1;
        LocalDate to = a.item2.isBefore(b.item2) ? a.item2 : b.item2;
        return from.isAfter(to) ? Collections.emptyList() : Collections.singletonList(new Tuples.Tuple2<>(from, to));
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
