/*
 * What the main events and the sub-events of an attendance-file operation share: the log row's id
 * and the state the event reached.
 */
package kd.wtc.wtp.common.model.file.event;

import java.io.Serializable;
import java.util.Date;

import kd.wtc.wtp.common.enums.event.EventStatusEnum;

public abstract class AttFileEventModel implements Serializable {

    private Long id;
    private Long entityId;
    private Date startTime;
    private Date endTime;
    private EventStatusEnum eventStatusEnum;

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public EventStatusEnum getEventStatusEnum() {
        return eventStatusEnum;
    }

    public void setEventStatusEnum(EventStatusEnum eventStatusEnum) {
        this.eventStatusEnum = eventStatusEnum;
    }
}
