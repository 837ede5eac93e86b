// Stand-in for the attendance base module's closed date range.
package kd.wtc.wtbs.common.model;

import java.util.Date;

import kd.bos.orm.query.QFilter;

public class DateRange {

    private final Date start;
    private final Date end;

    protected DateRange(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public static DateRange range(Date start, Date end) {
        return new DateRange(start, end);
    }

    /**
     * Rows whose closed range [startField, endField] overlaps this closed range.
     */
    public QFilter getFilterIntersectionLCRC(String startField, String endField) {
        return new QFilter(startField, "<=", end).and(endField, ">=", start);
    }
}
