// Stand-in for the attendance base module's prepared schedule transfer: the schedules per employee,
// each schedule id's source row and file version, and the rows that failed preparing.
package kd.wtc.wtbs.common.transfer.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttFileScheduleHandlerResultVo {

    private final List<EmployeeScheduleModel> scheduleOpListMap;
    private final Map<Long, Long> scheduleIdAndFileIdMap;
    private final Map<Long, Long> scheduleIdAndAttFileIdMap;
    private final Map<Long, String> failIdMap;

    public AttFileScheduleHandlerResultVo() {
        this(new ArrayList<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
    }

    public AttFileScheduleHandlerResultVo(List<EmployeeScheduleModel> scheduleOpListMap, Map<Long, Long> scheduleIdAndFileIdMap,
                                          Map<Long, Long> scheduleIdAndAttFileIdMap, Map<Long, String> failIdMap) {
        this.scheduleOpListMap = scheduleOpListMap;
        this.scheduleIdAndFileIdMap = scheduleIdAndFileIdMap;
        this.scheduleIdAndAttFileIdMap = scheduleIdAndAttFileIdMap;
        this.failIdMap = failIdMap;
    }

    public List<EmployeeScheduleModel> getScheduleOpListMap() {
        return scheduleOpListMap;
    }

    public Map<Long, Long> getScheduleIdAndFileIdMap() {
        return scheduleIdAndFileIdMap;
    }

    public Map<Long, Long> getScheduleIdAndAttFileIdMap() {
        return scheduleIdAndAttFileIdMap;
    }

    public Map<Long, String> getFailIdMap() {
        return failIdMap;
    }
}
