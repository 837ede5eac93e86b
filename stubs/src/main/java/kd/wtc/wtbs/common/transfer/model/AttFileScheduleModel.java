// Stand-in for the attendance base module's schedules of one file version to transfer, one per
// schedule kind.
package kd.wtc.wtbs.common.transfer.model;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;

public class AttFileScheduleModel {

    private final Map<AttFileScheduleConfig, DynamicObject> scheduleDyMap;

    public AttFileScheduleModel(long attFileVid, Map<AttFileScheduleConfig, DynamicObject> scheduleDyMap) {
        this.scheduleDyMap = scheduleDyMap;
    }

    public Map<AttFileScheduleConfig, DynamicObject> getScheduleDyMap() {
        return scheduleDyMap;
    }
}
