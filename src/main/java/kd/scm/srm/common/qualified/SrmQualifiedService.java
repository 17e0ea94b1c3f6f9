package kd.scm.srm.common.qualified;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        try {
            SyncIndividualizeResult result = SupplierQualifiedHouseHelper.generateQualifiedAndModify(srmSupplierToOrgMap, param, Boolean.TRUE.equals(isCover));
            return buildResult(result.isSuccess(), result.getMessage(), result.getFailData());
        } catch (KDBizException e) {
            return buildResult(false, e.getMessage(), new HashMap<>());
        }
    }

    /**
     * 调查表同步供应商库、主数据供应商及合格供应商档案，失败信息按调查表id返回
     *
     * @param questionIds 调查表id
     */
    public Map<String, Object> srmQuestionToQualified(List<Long> questionIds) {
        DynamicObject[] questions = BusinessDataServiceHelper.load(questionIds.toArray(), EntityMetadataCache.getDataEntityType("srm_questions"));
        List<DynamicObject> questionInfos = new ArrayList<>(questions.length);
        Collections.addAll(questionInfos, questions);
        SyncIndividualizeResult result;
        try {
            result = SupplierQualifiedHouseHelper.handlerModify(questionInfos);
        } catch (KDBizException e) {
            result = new SyncIndividualizeResult();
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        Map<Long, Map<Long, String>> failData = new HashMap<>();
        for (Long questionId : questionIds) {
            failData.put(questionId, Collections.singletonMap(0L, ResManager.loadKDString("调查表不存在。", "SrmQualifiedService_0", "scm-srm-common")));
        }
        for (DynamicObject question : questions) {
            Long questionId = question.getLong("id");
            failData.remove(questionId);
            Map<Long, String> supplierFails = result.getFailData().get(question.getLong("questionsupplier_id"));
            if (supplierFails != null) {
                failData.put(questionId, supplierFails);
            } else if (!result.isSuccess()) {
                failData.put(questionId, Collections.singletonMap(question.getLong("questionorg_id"), result.getMessage()));
            }
        }
        return buildResult(result.isSuccess(), result.getMessage(), failData);
    }

    private Map<String, Object> buildResult(boolean success, String message, Map<Long, Map<Long, String>> failData) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success && failData.isEmpty());
        result.put("message", message);
        result.put("faildata", failData);
        return result;
    }
}
