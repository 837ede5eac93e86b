/*
 * One sub-event of a main event (a wtp_attfilesubeventlog row): the main event and the event
 * definition it runs.
 */
package kd.wtc.wtp.common.model.file.event;

public class AttFileEventSubModel extends AttFileEventModel {

    private long eventId;
    private long eventInfoId;

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getEventInfoId() {
        return eventInfoId;
    }

    public void setEventInfoId(long eventInfoId) {
        this.eventInfoId = eventInfoId;
    }
}
