// Stand-in for the attendance base module's time-line service: time segments (rows with startdate
// and enddate) are saved to their entity in the store, and the segment in force on a date is
// found among given rows.
package kd.wtc.wtbs.business.timeline;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCTimeLineService {

    private static final WTCTimeLineService INSTANCE = new WTCTimeLineService();

    public static WTCTimeLineService getInstance() {
        return INSTANCE;
    }

    public void saveTimeSegment(String entity, DynamicObject[] rows) {
        if (rows != null && rows.length > 0) {
            new HRBaseServiceHelper(entity).save(rows);
        }
    }

    /**
     * The row whose [startdate, enddate] holds the date (an open end holds every later date); null
     * when none does.
     */
    public DynamicObject getVersionDy(Date date, List<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            if (WTCDateUtils.betweenDate(date, row.getDate("startdate"), row.getDate("enddate"))) {
                return row;
            }
        }
        return null;
    }
}
