/*
 * Upserts srm_calresult records from computed scores. Each score is looked up by plan and formula
 * from the model and by supplier, material, category and index from the score. A match is updated;
 * otherwise a new record receives those six key values. Both paths then get org, period, score
 * task, detail, the score and the current time, and all records are saved together at the end.
 */
package kd.scm.srm.common.formula.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.SrmFormulaModel;

/**
 * 公式计算结果（srm_calresult）的保存
 */
public class SrmCalResultHelper {

    /**
     * 按 评估方案、公式、供应商、物料、品类、指标 找到计算结果并更新，没有则新建，得分写入 fieldKey
     */
    public static void saveOrNewCalResult(List<SrmGetAutoScoreReq> list, SrmFormulaModel model, String fieldKey) {
        List<DynamicObject> results = new ArrayList<>(list.size());
        for (SrmGetAutoScoreReq score : list) {
            // One query per score; a score whose material or category is null still adds an
            // equality condition on that field.
            QFilter filter = new QFilter("evaplan", "=", model.getEvaplanId())
                    .and("formula", "=", model.getFormulaId())
                    .and("supplier", "=", score.getSupplierId())
                    .and("material", "=", score.getMaterialId())
                    .and("category", "=", score.getCategoryId())
                    .and("index", "=", score.getIndexId());
            DynamicObject result = BusinessDataServiceHelper.loadSingle("srm_calresult", filter.toArray());
            // Key fields are set only on new records; an existing record keeps its keys, and only
            // the fields below are rewritten.
            if (result == null) {
                result = BusinessDataServiceHelper.newDynamicObject("srm_calresult");
                result.set("evaplan", model.getEvaplanId());
                result.set("formula", model.getFormulaId());
                result.set("supplier", score.getSupplierId());
                result.set("material", score.getMaterialId());
                result.set("category", score.getCategoryId());
                result.set("index", score.getIndexId());
            }
            result.set("org", model.getOrgId());
            result.set("startdate", model.getStartDate());
            result.set("enddate", model.getEndDate());
            result.set("scoretask", score.getScoreTaskId());
            result.set("indexscoredetail", score.getIndexScoreDetailId());
            // fieldKey chooses which field receives the score, so calls with different keys write
            // different fields of the same record.
            result.set(fieldKey, score.getResult());
            result.set("caltime", TimeServiceHelper.now());
            results.add(result);
        }
        // Nothing is saved until every lookup has run; an empty list saves an empty array.
        SaveServiceHelper.save(results.toArray(new DynamicObject[0]));
    }
}
