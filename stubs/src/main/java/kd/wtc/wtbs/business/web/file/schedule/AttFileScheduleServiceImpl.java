// Stand-in for the attendance base module's attendance file schedules over the in-memory store.
// The schedules of one kind are the rows of "wtp_attfile" + the kind in lower case (the period
// schedules: wtp_attfileperiod), each naming its file (attfileid, a file boid), the file version
// (attfilevid), what it assigns (for periods: period) and its startdate and enddate. Rows come in
// startdate order: whole rows, or flat rows of the asked properties unless loading is asked.
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

public class AttFileScheduleServiceImpl {

    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The whole schedule rows of the files, per file boid; the stand-in keeps no schedule
     * versions, so the flag changes nothing.
     */
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(Set<Long> fileBoIds, AttFileScheduleConfig config,
                                                               boolean flag) {
        AttFileScheduleQueryParam param = new AttFileScheduleQueryParam();
        param.setFileBoIdSet(fileBoIds);
        return queryAttFileSchedule(config, param);
    }

    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleConfig config,
                                                               AttFileScheduleQueryParam param) {
        Map<Long, List<DynamicObject>> schedules = new LinkedHashMap<>();
        for (DynamicObject row : queryAttFileScheduleByList(config, param)) {
            schedules.computeIfAbsent(row.getLong("attfileid.id"), k -> new ArrayList<>()).add(row);
        }
        return schedules;
    }

    public List<DynamicObject> queryAttFileScheduleByList(AttFileScheduleConfig config,
                                                          AttFileScheduleQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getFileBoIdSet() != null) {
            filters.add(new QFilter("attfileid", "in", param.getFileBoIdSet()));
        }
        filters.add(param.getqFilter());
        QFilter[] filterArray = filters.toArray(new QFilter[0]);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(config.getPageNumber());
        if (HRStringUtils.isEmpty(param.getProperties()) || Boolean.TRUE.equals(param.getLoad())) {
            return new ArrayList<>(Arrays.asList(helper.loadDynamicObjectArray(filterArray, "startdate")));
        }
        String properties = param.getProperties().contains("attfileid.id")
                ? param.getProperties() : param.getProperties() + ",attfileid.id";
        return new ArrayList<>(helper.queryOriginalCollection(properties, filterArray, "startdate"));
    }
}
