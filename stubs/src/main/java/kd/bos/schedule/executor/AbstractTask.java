// Stand-in for the platform's AbstractTask: a scheduled task; the progress it reports is kept for the host to read.
package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    private final List<Integer> progress = new ArrayList<>();

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    public void feedbackProgress(int percent, String description, Map<String, Object> data) {
        progress.add(percent);
        System.err.println("PROGRESS " + getClass().getSimpleName() + " " + percent + "% " + description);
    }

    /** Every percentage reported so far, in order. */
    public List<Integer> getProgress() {
        return progress;
    }
}
