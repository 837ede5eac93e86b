// Stand-in for the attendance base module's user date formats: the user's format is yyyy-MM-dd in the
// system time zone.
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class WTCInteDateUtil {

    private WTCInteDateUtil() {
    }

    public static SimpleDateFormat getUserSimpleDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return getUserSimpleDateFormat().format(date);
    }

    public static SysTimeZone getSysTimeZone() {
        return new SysTimeZone();
    }

    /**
     * The system time zone: the JVM's.
     */
    public static class SysTimeZone {

        public TimeZone getTimeZone() {
            return TimeZone.getDefault();
        }
    }
}
