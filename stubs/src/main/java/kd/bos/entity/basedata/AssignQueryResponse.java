// Stand-in for the platform's AssignQueryResponse: the orgs each record is assigned to.
package kd.bos.entity.basedata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignQueryResponse {

    private boolean success = true;
    private String errorMsg;
    private final Map<Long, String> errorMsgInfo = new HashMap<>();
    private final Map<Long, List<Long>> data = new HashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Map<Long, String> getErrorMsgInfo() {
        return errorMsgInfo;
    }

    /** Record id to the orgs it is assigned to; records assigned nowhere are absent. */
    public Map<Long, List<Long>> getData() {
        return data;
    }
}
