// Stand-in for the attendance base data's retrieval dimension: one attendance file (by its boid) on one day.
package kd.wtc.wtbd.business.retrieval.service;

import java.util.Date;

public class RetrievalAttFileDateDimension {

    private final Long attFileBoId;
    private final Date ownDate;

    public RetrievalAttFileDateDimension(Long attFileBoId, Date ownDate) {
        this.attFileBoId = attFileBoId;
        this.ownDate = ownDate;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getOwnDate() {
        return ownDate;
    }
}
