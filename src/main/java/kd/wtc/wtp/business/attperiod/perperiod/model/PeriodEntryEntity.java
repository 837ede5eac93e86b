/*
 * One entry of an attendance period: id is the entry id, higherLevelId the period id, and the
 * dates its first and last day.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.util.Date;

public class PeriodEntryEntity extends TimeSeqPartitionEntity {

    private static final long serialVersionUID = 1L;

    public PeriodEntryEntity(Long id, Long periodId, Date startDate, Date endDate) {
        super(id, periodId, startDate, endDate);
    }
}
