/*
 * One person attendance period as generation builds or reconciles it: the person, the file boid
 * and file version, the attendance period and its entry, the begin and end dates, the storage
 * flags, the number and the business status ("1" in force, "0" retired). An existing period
 * carries its id, and update marks one whose flags changed. The time points of the file versions
 * that end inside the period are collected while it is built. Equality is identity, so a period
 * can be a map key while its flags change.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtp.business.attperiod.perperiod.model.TimeSeqPointEntity;
import kd.wtc.wtp.enums.attperiod.PeriodTimePointTypeEnum;

public class PerPeriodEntity extends PerAttPeriod {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long fileId;
    private Long periodId;
    private long employeeId;
    private String number;
    private String businessStatus;
    private boolean update;
    private PeriodTimePointTypeEnum startTimeResourceEnum;
    private final List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> fileTimeSeqPointList = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBusinessStatus() {
        return businessStatus;
    }

    public void setBusinessStatus(String businessStatus) {
        this.businessStatus = businessStatus;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public PeriodTimePointTypeEnum getStartTimeResourceEnum() {
        return startTimeResourceEnum;
    }

    public void setStartTimeResourceEnum(PeriodTimePointTypeEnum startTimeResourceEnum) {
        this.startTimeResourceEnum = startTimeResourceEnum;
    }

    public List<TimeSeqPointEntity<PeriodTimePointTypeEnum>> getFileTimeSeqPointList() {
        return fileTimeSeqPointList;
    }

    /**
     * Adds the point to the file time points of this period.
     */
    public void setFileTimeSeqPoint(TimeSeqPointEntity<PeriodTimePointTypeEnum> fileTimeSeqPoint) {
        fileTimeSeqPointList.add(fileTimeSeqPoint);
    }
}
