/*
 * Carries the data one period sub-task needs while periods are cut: the task and sub-task ids, the
 * task details, the per-period entities, the calculation sub-task entity, the snapshot-generation
 * info and a department-to-employee map. The constructor writes the two ids into the calculation
 * sub-task entity so both objects report the same identity. It also seeds the cut-type map with an
 * empty id set for CUT and for NOT_CUT. All getters return the stored references, so callers that
 * add to the returned lists, sets or maps change this object's state.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attperiod.perperiod.model.PerPeriodGenPreEntity;
import kd.wtc.wtp.enums.attperiod.PeriodCutTypeEnum;

/**
* @Description:封装周期子任务在周期切分时必要信息的实体类
*/
public class PeriodSubTaskDataEntity implements Serializable {

    private static final long serialVersionUID = 4104395860614888761L;
    @NotNull
    private Long taskId;

    @NotNull
    private Long subTaskId;

    @NotNull
    private List<PeriodTaskDetail> periodTaskDetails;

    @NotNull
    private List<PerPeriodEntity> perPeriodEntityList;

    @NotNull
    private WTCCalSubTaskEntity wtcCalSubTaskEntity;

    /**
     * After construction this map always holds exactly two keys, CUT and NOT_CUT, each with its
     * own mutable set, so callers can add ids to get(CUT) without a null check until the setter
     * replaces the map.
     */
    @NotNull
    private Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap;
    /**
     * 封装快照生成信息的实体类
     */
    @NotNull
    private PerPeriodGenPreEntity perPeriodGenPreEntity;

    /**
     * 项目人员任职经历变动信息快照的[部门id,项目人员id]
     */
    private Map<Long,Long> checkDepEmpJobDysMap = new NullableConcurrentHashMap();

    public PeriodSubTaskDataEntity(@NotNull Long taskId,
                                   @NotNull Long subTaskId,
                                   List<PeriodTaskDetail> periodTaskDetails,
                                   List<PerPeriodEntity> perPeriodEntityList,
                                   WTCCalSubTaskEntity wtcCalSubTaskEntity,
                                   PerPeriodGenPreEntity perPeriodGenPreEntity){
        this.taskId = taskId;
        this.subTaskId = subTaskId;
        this.periodTaskDetails = periodTaskDetails;
        this.perPeriodEntityList = perPeriodEntityList;
        // Stamping taskId and subTaskId onto the passed entity changes the caller's object too,
        // because the reference is stored, not a copy.
        if (wtcCalSubTaskEntity != null) {
            this.wtcCalSubTaskEntity = wtcCalSubTaskEntity;
            this.wtcCalSubTaskEntity.setTaskId(taskId);
            this.wtcCalSubTaskEntity.setId(subTaskId);
        }
        // Expected size 2 matches the two cut types put below; each set starts sized for 16 ids
        // and grows as needed.
        this.periodCutTypeEnumSetMap = Maps.newHashMapWithExpectedSize(2);
        this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.CUT,Sets.newHashSetWithExpectedSize(16));
        this.periodCutTypeEnumSetMap.put(PeriodCutTypeEnum.NOT_CUT,Sets.newHashSetWithExpectedSize(16));
        this.perPeriodGenPreEntity = perPeriodGenPreEntity;
    }


    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public List<PeriodTaskDetail> getPeriodTaskDetails() {
        return periodTaskDetails;
    }

    public void setPeriodTaskDetails(List<PeriodTaskDetail> periodTaskDetails) {
        this.periodTaskDetails = periodTaskDetails;
    }

    public List<PerPeriodEntity> getPerPeriodEntityList() {
        return perPeriodEntityList;
    }

    public void setPerPeriodEntityList(List<PerPeriodEntity> perPeriodEntityList) {
        this.perPeriodEntityList = perPeriodEntityList;
    }

    public WTCCalSubTaskEntity getWtcCalSubTaskEntity() {
        return wtcCalSubTaskEntity;
    }

    /**
     * Unlike the constructor, this setter does not write taskId or subTaskId into the new entity,
     * so its ids keep whatever values it already had.
     */
    public void setWtcCalSubTaskEntity(WTCCalSubTaskEntity wtcCalSubTaskEntity) {
        this.wtcCalSubTaskEntity = wtcCalSubTaskEntity;
    }

    public Map<PeriodCutTypeEnum, Set<Long>> getPeriodCutTypeEnumSetMap() {
        return periodCutTypeEnumSetMap;
    }

    /**
     * Replacing the map drops the CUT and NOT_CUT seeding; a map passed here without those keys
     * makes get(CUT) return null.
     */
    public void setPeriodCutTypeEnumSetMap(Map<PeriodCutTypeEnum, Set<Long>> periodCutTypeEnumSetMap) {
        this.periodCutTypeEnumSetMap = periodCutTypeEnumSetMap;
    }

    public PerPeriodGenPreEntity getPerPeriodGenPreEntity() {
        return perPeriodGenPreEntity;
    }

    public void setPerPeriodGenPreEntity(PerPeriodGenPreEntity perPeriodGenPreEntity) {
        this.perPeriodGenPreEntity = perPeriodGenPreEntity;
    }

    public Map<Long, Long> getCheckDepEmpJobDysMap() {
        return checkDepEmpJobDysMap;
    }

    public void setCheckDepEmpJobDysMap(Map<Long, Long> checkDepEmpJobDysMap) {
        this.checkDepEmpJobDysMap = checkDepEmpJobDysMap;
    }
}
