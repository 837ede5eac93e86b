/*
 * A closed date range of the quota trading queries: the attendance base module's range, typed for
 * this package.
 */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.Date;

public class DateRange extends kd.wtc.wtbs.common.model.DateRange {

    private DateRange(Date start, Date end) {
        super(start, end);
    }

    public static DateRange range(Date start, Date end) {
        return new DateRange(start, end);
    }
}
