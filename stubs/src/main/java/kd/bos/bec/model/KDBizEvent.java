// Stand-in for the platform's KDBizEvent: a business event the event centre delivers to a plug-in.
package kd.bos.bec.model;

public class KDBizEvent {

    private final Long eventId;
    private final String source;

    public KDBizEvent(Long eventId, String source) {
        this.eventId = eventId;
        this.source = source;
    }

    public Long getEventId() {
        return eventId;
    }

    /** The event's payload, as JSON text. */
    public String getSource() {
        return source;
    }
}
