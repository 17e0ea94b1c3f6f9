// Stand-in for the platform's BaseDataResponse: the outcome of an assign or individualize call.
package kd.bos.entity.basedata;

import java.util.Map;

public class BaseDataResponse {

    private boolean success = true;
    private Map<Long, Map<Long, String>> result;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** Record id to org id to error message; null when nothing failed. */
    public Map<Long, Map<Long, String>> getResult() {
        return result;
    }

    public void setResult(Map<Long, Map<Long, String>> result) {
        this.result = result;
    }
}
