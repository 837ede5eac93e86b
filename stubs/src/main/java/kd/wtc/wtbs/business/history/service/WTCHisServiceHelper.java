// Stand-in for the attendance base module's history helper: the dates that stand for "open", the
// keys a copy of a version leaves out, and the filters on versions.
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;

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

    /**
     * 1900-01-01, the start of all versions.
     */
    public static Date getMinEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1900, Calendar.JANUARY, 1);
        return calendar.getTime();
    }

    /**
     * What a copy of a version must not take over: its identity, version bookkeeping and audit.
     */
    public static Set<String> getHisIgnoreKeysSet() {
        return new HashSet<>(Arrays.asList("id", "iscurrentversion", "sourcevid", "hisversion", "datastatus",
                "creator", "createtime", "modifier", "modifytime"));
    }

    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "in", WTCCommonHisService.getEffectDataStatus());
    }

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }

    /**
     * Versions whose [start, end] fields overlap [startDate, endDate].
     */
    public static QFilter getDateQFilter(Date startDate, Date endDate, String startField, String endField) {
        return new QFilter(startField, "<=", endDate).and(new QFilter(endField, ">=", startDate));
    }
}
