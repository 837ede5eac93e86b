/*
 * One version of an attendance file: id is the version id, higherLevelId the file boid, and the
 * dates the version's validity. A data status of "-1" marks a deleted version.
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.util.Date;

public class AttFileVersionEntity extends TimeSeqPartitionEntity {

    private static final long serialVersionUID = 1L;

    private final String dataStatus;

    public AttFileVersionEntity(Long id, Long fileBoId, Date startDate, Date endDate, String dataStatus) {
        super(id, fileBoId, startDate, endDate);
        this.dataStatus = dataStatus;
    }

    public String getDataStatus() {
        return dataStatus;
    }
}
