// Stand-in for the attendance base module's history helper: the end date that stands for "open".
package kd.wtc.wtbs.business.history.service;

import java.util.Calendar;
import java.util.Date;

public final class WTCHisServiceHelper {

    private WTCHisServiceHelper() {
    }

    /**
     * 2999-12-31, the end date of a version that is still in force.
     */
    public static Date getMaxEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }
}
