// Stand-in for the attendance base module's roster service: the roster days of a file are
// wts_roster rows (attfile, rosterdate); deleting removes the file's days in each range given.
package kd.wtc.wtbs.business.web;

import java.util.Date;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class WTCRosterService {

    private WTCRosterService() {
    }

    public static void deleteRosterData(Map<Long, Map<Date, Date>> fileRanges) {
        HRBaseServiceHelper rosters = new HRBaseServiceHelper("wts_roster");
        fileRanges.forEach((fileBoId, ranges) -> ranges.forEach((start, end) -> rosters.deleteByFilter(new QFilter[]{
                new QFilter("attfile", "=", fileBoId), new QFilter("rosterdate", ">=", start),
                new QFilter("rosterdate", "<=", end)})));
    }
}
