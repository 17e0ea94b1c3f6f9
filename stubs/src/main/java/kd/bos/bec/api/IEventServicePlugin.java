// Stand-in for the platform's IEventServicePlugin: what an event plug-in may offer; each has a default.
package kd.bos.bec.api;

import java.util.List;
import java.util.Map;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    default Object handleEvent(KDBizEvent evt) {
        return evt.getEventId();
    }

    default List<Long> calcUserIds(KDBizEvent evt) {
        return null;
    }

    default Map<String, String> buildBillUrl(KDBizEvent evt) {
        return null;
    }
}
