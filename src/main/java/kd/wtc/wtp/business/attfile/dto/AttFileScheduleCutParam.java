/*
 * Holds the inputs for updating schedule-ledger data: version records grouped by boid, the set of
 * ledger items to update, the main business-object id and a check flag. Every field is set only
 * through a setter. The version map can be built from a flat list or passed in already grouped.
 */
package kd.wtc.wtp.business.attfile.dto;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;

/**
 * 更新台账信息请求参数
 *
 */
public class AttFileScheduleCutParam {

    /**
     * 版本数据集合，按boid分组
     */
    private Map<Long, List<DynamicObject>> fileVersionMap;

    /**
     * 更新台账信息枚举集合
     */
    private Set<AttFileScheduleConfig> updateScheduleEnumSet;

    /**
     * 档案主数据业务实体ID
     */
    private Long mainBoId;

    /**
     * 是否检查
     */
    private boolean isCheck;

    public Map<Long, List<DynamicObject>> getFileVersionMap() {
        return fileVersionMap;
    }

    /**
     * Groups the list by each record's boid and replaces any map set before. Records that share a
     * boid stay in list order. For example, versions with boids 1, 1 and 2 give {1=[v1,v2],
     * 2=[v3]}.
     */
    public void setFileVersionMap(List<DynamicObject> fileVersionDys) {
        this.fileVersionMap = fileVersionDys.stream().collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    public void setFileVersionMap(Map<Long, List<DynamicObject>> fileVersionMap) {
        this.fileVersionMap = fileVersionMap;
    }

    public Set<AttFileScheduleConfig> getUpdateScheduleEnumSet() {
        return updateScheduleEnumSet;
    }

    public void setUpdateScheduleEnumSet(Set<AttFileScheduleConfig> updateScheduleEnumSet) {
        this.updateScheduleEnumSet = updateScheduleEnumSet;
    }

    public Long getMainBoId() {
        return mainBoId;
    }

    public void setMainBoId(Long mainBoId) {
        this.mainBoId = mainBoId;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
