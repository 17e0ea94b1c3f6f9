// Stand-in for the platform's JsonEvent: an event whose payload is JSON text.
package kd.bos.bec.model;

public class JsonEvent extends KDBizEvent {

    public JsonEvent(Long eventId, String source) {
        super(eventId, source);
    }
}
