// Stand-in for the attendance base data's check of files' work schedules: a work schedule
// (wtbd_workschedule row: name, startdate, enddate) must exist and its own range must hold the
// dates a file uses it over (the latest segment only from its start).
package kd.wtc.wtbd.business.workschedule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckReq;
import kd.wtc.wtbd.common.entity.workschedule.AttFileWorkSchCheckRes;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

public class AttFileWorkScheduleService {

    private static final AttFileWorkScheduleService INSTANCE = new AttFileWorkScheduleService();

    public static AttFileWorkScheduleService getInstance() {
        return INSTANCE;
    }

    public Map<Long, AttFileWorkSchCheckRes> checkAttFileWorkSchedule(Map<Long, List<AttFileWorkSchCheckReq>> requests) {
        HRBaseServiceHelper schedules = new HRBaseServiceHelper("wtbd_workschedule");
        Map<Long, AttFileWorkSchCheckRes> results = new HashMap<>();
        requests.forEach((fileBoId, fileRequests) -> {
            AttFileWorkSchCheckRes result = new AttFileWorkSchCheckRes();
            for (AttFileWorkSchCheckReq request : fileRequests) {
                DynamicObject schedule = schedules.loadSingle(request.getScheduleId());
                if (schedule == null) {
                    result.getMessages().add("工作日程表不存在。");
                } else if (schedule.getDate("startdate") != null && request.getStartDate() != null
                        && request.getStartDate().before(schedule.getDate("startdate"))) {
                    result.getMessages().add(String.format("工作日程表%s在%s之前没有数据。", schedule.getString("name"),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(schedule.getDate("startdate"))));
                } else if (!request.isLatest() && schedule.getDate("enddate") != null && request.getEndDate() != null
                        && request.getEndDate().after(schedule.getDate("enddate"))) {
                    result.getMessages().add(String.format("工作日程表%s在%s之后没有数据。", schedule.getString("name"),
                            WTCInteDateUtil.formatDateBySysTzAndUserFmt(schedule.getDate("enddate"))));
                }
            }
            results.put(fileBoId, result);
        });
        return results;
    }
}
