/*
 * One period schedule of an attendance file: id is the schedule id, higherLevelId the file boid,
 * periodId the attendance period it assigns, and the dates its validity. Generation marks whether
 * the next schedule keeps the same period and which period entries hold its first and last day.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.util.Date;

public class PeriodFileSchEntity extends TimeSeqPartitionEntity {

    private static final long serialVersionUID = 1L;

    private final Long periodId;
    private boolean eqNext;
    private Long startPeriodEntryId;
    private Long endPeriodEntryId;

    public PeriodFileSchEntity(Long id, Long fileBoId, Date startDate, Date endDate, Long periodId) {
        super(id, fileBoId, startDate, endDate);
        this.periodId = periodId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public boolean isEqNext() {
        return eqNext;
    }

    public void setEqNext(boolean eqNext) {
        this.eqNext = eqNext;
    }

    public Long getStartPeriodEntryId() {
        return startPeriodEntryId;
    }

    public void setStartPeriodEntryId(Long startPeriodEntryId) {
        this.startPeriodEntryId = startPeriodEntryId;
    }

    public Long getEndPeriodEntryId() {
        return endPeriodEntryId;
    }

    public void setEndPeriodEntryId(Long endPeriodEntryId) {
        this.endPeriodEntryId = endPeriodEntryId;
    }
}
