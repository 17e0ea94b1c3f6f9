/*
 * Wraps two syncs of qualified supplier archives and turns each SyncIndividualizeResult into a
 * result map. Both methods run their sync through run, which turns a thrown KDBizException into a
 * failed result. They then fill in fail data the sync left empty and finish with buildResult. The
 * supplier path keys failures by library supplier id. The question path loads questionnaires first
 * and rekeys each supplier's failures to the questionnaire id.
 */
package kd.scm.srm.common.qualified;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;

/**
 * 合格供应商服务（scm/srm/SrmQualifiedService），供事件订阅和后台任务调用。
 * 返回 success（同步成功且没有失败数据）、message 和 faildata（供应商或调查表id -> 组织id -> 失败信息）。
 */
public class SrmQualifiedService {

    /**
     * 供应商库供应商生成合格供应商档案
     *
     * @param srmSupplierToOrgMap 供应商库id -> 业务组织id
     * @param param               自定义参数，如 supplierStatusId
     * @param isCover             已有档案是否按供应商库覆盖
     */
    public Map<String, Object> srmSupplierToQualified(Map<Long, Set<Long>> srmSupplierToOrgMap, Map<String, Object> param, Boolean isCover) {
        // A null isCover counts as false.
        SyncIndividualizeResult result = run(() -> SupplierQualifiedHouseHelper.generateQualifiedAndModify(srmSupplierToOrgMap, param, Boolean.TRUE.equals(isCover)));
        // Copied so that the fallback below does not alter the map held by the sync result.
        Map<Long, Map<Long, String>> failData = new HashMap<>(result.getFailData());
        // 整体失败而没有逐条失败信息时，每个供应商和组织都记为失败
        if (!result.isSuccess() && failData.isEmpty()) {
            // Example: supplier 1 mapped to orgs {10, 11}, with an overall failure "x" and no
            // per-row data, gives {1: {10: x, 11: x}}.
            srmSupplierToOrgMap.forEach((supplierId, orgIds) -> orgIds.forEach(orgId ->
                    failData.computeIfAbsent(supplierId, key -> new HashMap<>()).put(orgId, result.getMessage())));
        }
        return buildResult(result.isSuccess(), result.getMessage(), failData);
    }

    /**
     * 调查表同步供应商库、主数据供应商及合格供应商档案，失败信息按调查表id返回
     *
     * @param questionIds 调查表id
     */
    public Map<String, Object> srmQuestionToQualified(List<Long> questionIds) {
        // Ids with no stored questionnaire are absent from the returned array.
        DynamicObject[] questions = BusinessDataServiceHelper.load(questionIds.toArray(), EntityMetadataCache.getDataEntityType("srm_questions"));
        List<DynamicObject> questionInfos = new ArrayList<>(questions.length);
        Collections.addAll(questionInfos, questions);
        SyncIndividualizeResult result = run(() -> SupplierQualifiedHouseHelper.handlerModify(questionInfos));
        Map<Long, Map<Long, String>> failData = new HashMap<>();
        // Each requested id starts marked as not found under org key 0; the loop below clears the
        // mark for each one that loaded.
        for (Long questionId : questionIds) {
            failData.put(questionId, Collections.singletonMap(0L, ResManager.loadKDString("调查表不存在。", "SrmQualifiedService_0", "scm-srm-common")));
        }
        // 调查表的失败信息取其供应商的失败信息；整体失败时没有逐条信息的调查表记为该失败
        for (DynamicObject question : questions) {
            Long questionId = question.getLong("id");
            failData.remove(questionId);
            // Failures are looked up by the questionnaire's supplier, so two questionnaires of one
            // supplier both report that supplier's map.
            Map<Long, String> supplierFails = result.getFailData().get(question.getLong("questionsupplier_id"));
            if (supplierFails != null) {
                failData.put(questionId, supplierFails);
            } else if (!result.isSuccess()) {
                failData.put(questionId, Collections.singletonMap(question.getLong("questionorg_id"), result.getMessage()));
            }
        }
        return buildResult(result.isSuccess(), result.getMessage(), failData);
    }

    /** 执行同步；步骤抛出的业务异常记为失败结果 */
    private SyncIndividualizeResult run(Supplier<SyncIndividualizeResult> sync) {
        // Only KDBizException is caught; any other exception reaches the caller.
        try {
            return sync.get();
        } catch (KDBizException e) {
            SyncIndividualizeResult result = new SyncIndividualizeResult();
            result.setSuccess(false);
            result.setMessage(e.getMessage());
            return result;
        }
    }

    private Map<String, Object> buildResult(boolean success, String message, Map<Long, Map<Long, String>> failData) {
        Map<String, Object> result = new HashMap<>(4);
        // Success also needs empty fail data, so a successful sync with one unknown questionnaire
        // id still reports false.
        result.put("success", success && failData.isEmpty());
        result.put("message", message);
        result.put("faildata", failData);
        return result;
    }
}
