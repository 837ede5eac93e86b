// Stand-in for the host platform's business event, as the event service hands it to a plug-in.
package kd.bos.bec.model;

public class KDBizEvent {

    private final Long eventId;

    public KDBizEvent(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventId() {
        return eventId;
    }
}
