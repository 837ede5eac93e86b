/*
 * The outcome of person period generation for one attendance file of a task: the file and person,
 * the state, the message, and how many periods were counted, saved, left alone or failed.
 */
package kd.wtc.wtp.business.attperiod.task.model;

import java.io.Serializable;

import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;

public class PeriodTaskDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The file boid is the key of the input map; employeeId is its value, which
     * PeriodSyncFormService reads from the employee of the file's current version.
     */
    private final Long attFileBoId;
    private final Long employeeId;
    /**
     * This stays null until generation sets it. PeriodSyncFormService logs it, with exInfo, for
     * each file.
     */
    private WTCTaskDetailStatus taskDetailState;
    private String exInfo;
    /**
     * The counts start at zero and change only through their setters.
     */
    private long perAttPeriodTotal;
    private long perAttPeriodSuccess;
    private long perAttPeriodNotExecute;
    private long perAttPeriodFail;

    /**
     * PerAttPeriodDataService builds one detail per file-to-person entry before generation runs,
     * hands that same instance to the generation of its file, and returns it, so its state,
     * message and counts are whatever that generation set.
     */
    public PeriodTaskDetail(Long attFileBoId, Long employeeId) {
        this.attFileBoId = attFileBoId;
        this.employeeId = employeeId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public WTCTaskDetailStatus getTaskDetailState() {
        return taskDetailState;
    }

    public void setTaskDetailState(WTCTaskDetailStatus taskDetailState) {
        this.taskDetailState = taskDetailState;
    }

    public String getExInfo() {
        return exInfo;
    }

    public void setExInfo(String exInfo) {
        this.exInfo = exInfo;
    }

    public long getPerAttPeriodTotal() {
        return perAttPeriodTotal;
    }

    public void setPerAttPeriodTotal(long perAttPeriodTotal) {
        this.perAttPeriodTotal = perAttPeriodTotal;
    }

    public long getPerAttPeriodSuccess() {
        return perAttPeriodSuccess;
    }

    public void setPerAttPeriodSuccess(long perAttPeriodSuccess) {
        this.perAttPeriodSuccess = perAttPeriodSuccess;
    }

    public void setPerAttPeriodNotExecute(long perAttPeriodNotExecute) {
        this.perAttPeriodNotExecute = perAttPeriodNotExecute;
    }

    public void setPerAttPeriodFail(long perAttPeriodFail) {
        this.perAttPeriodFail = perAttPeriodFail;
    }
}
