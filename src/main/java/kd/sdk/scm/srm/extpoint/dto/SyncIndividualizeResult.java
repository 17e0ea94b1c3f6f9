/*
 * Starts as a success with an empty message and empty fail data. buildFailData adds entries
 * without touching success, so callers must set the flag themselves when a failure should count.
 */
package kd.sdk.scm.srm.extpoint.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * 合格供应商同步结果：是否成功、消息，以及按供应商（或调查表）和组织记录的失败信息
 */
public class SyncIndividualizeResult {

    private boolean success = true;

    private String message = "";

    /**
     * Final and returned without copying, so adding to the map from getFailData changes this
     * result directly.
     */
    private final Map<Long, Map<Long, String>> failData = new HashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** 供应商id -> 组织id -> 失败信息 */
    public Map<Long, Map<Long, String>> getFailData() {
        return failData;
    }

    /** 记录某供应商在某组织的失败信息，同一组织后写覆盖先写；不改变成功标识 */
    public void buildFailData(Long id, Long orgId, String message) {
        failData.computeIfAbsent(id, key -> new HashMap<>()).put(orgId, message);
    }
}
