/*
 * A start or end point of a time sequence stretch on one date, with the ids of its stretch, the
 * kind of its source, and for a schedule point the period id (dataId), whether the next schedule
 * keeps that period (eqNext) and the period entry holding the date (lowerLevelId).
 */
package kd.wtc.wtp.business.attperiod.perperiod.model;

import java.io.Serializable;
import java.util.Date;

public class TimeSeqPointEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final Long higherLevelId;
    private Date datePoint;
    private final boolean start;
    private T timePointType;
    private Long dataId;
    private boolean eqNext;
    private Long lowerLevelId;

    public TimeSeqPointEntity(Long id, Long higherLevelId, Date datePoint, boolean start) {
        this.id = id;
        this.higherLevelId = higherLevelId;
        this.datePoint = datePoint;
        this.start = start;
    }

    public Long getId() {
        return id;
    }

    public Long getHigherLevelId() {
        return higherLevelId;
    }

    public Date getDatePoint() {
        return datePoint;
    }

    public void setDatePoint(Date datePoint) {
        this.datePoint = datePoint;
    }

    public boolean isStart() {
        return start;
    }

    public T getTimePointType() {
        return timePointType;
    }

    public void setTimePointType(T timePointType) {
        this.timePointType = timePointType;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public boolean isEqNext() {
        return eqNext;
    }

    public void setEqNext(boolean eqNext) {
        this.eqNext = eqNext;
    }

    public Long getLowerLevelId() {
        return lowerLevelId;
    }

    public void setLowerLevelId(Long lowerLevelId) {
        this.lowerLevelId = lowerLevelId;
    }
}
