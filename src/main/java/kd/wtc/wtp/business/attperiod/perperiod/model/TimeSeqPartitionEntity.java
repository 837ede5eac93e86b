/*
 * One stretch of a time sequence: its own id, the id of what it belongs to, and its first and
 * last day.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.io.Serializable;
import java.util.Date;

public class TimeSeqPartitionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final Long higherLevelId;
    private final Date startDate;
    private final Date endDate;

    public TimeSeqPartitionEntity(Long id, Long higherLevelId, Date startDate, Date endDate) {
        this.id = id;
        this.higherLevelId = higherLevelId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Long getId() {
        return id;
    }

    public Long getHigherLevelId() {
        return higherLevelId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
