/*
 * Scores suppliers by looking up a value in a configured source entity and mapping it to a fixed
 * score. doAutoCal reads the source entity from the formula, builds a condition-to-score table
 * from the formula's condition rows, then getSupplierScore queries the source for every requested
 * supplier, keeps one condition value per supplier and turns it into a score through setResult.
 * The results are saved with a model of the request built by buildSrmFormulaModel. Suppliers with
 * no matching record keep a score of zero.
 */
package kd.scm.srm.common.formula.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.srm.common.formula.SrmAutoFormulaReq;
import kd.scm.srm.common.formula.SrmGetAutoScoreReq;
import kd.scm.srm.common.formula.model.SrmFormulaModel;
import kd.scm.srm.common.formula.utils.SrmCalResultHelper;

/**
 * 按条件取值计算实现类
 */
public class SrmCalConditionService {

    private static final Log LOG = LogFactory.getLog(SrmCalConditionService.class);

    /**
     * 自动计算
     *
     * @param srmAutoFormulaReq 自动公式请求
     * @param formulaDy         公式实体对象
     * @param formulaId         公式id
     * @return 自动计算结果
     */
    public List<SrmGetAutoScoreReq> doAutoCal(SrmAutoFormulaReq srmAutoFormulaReq, DynamicObject formulaDy, Long formulaId) {

        // 取值单据实体
        DynamicObject conditionbillid = formulaDy.getDynamicObject("conditionbillid");
        // The source entity is required; without it the calculation stops with a business
        // exception before any query runs.
        if (conditionbillid == null) {
            throw new KDBizException(ResManager.loadKDString("按条件取值配置有误，请配置取值单据。", "SrmCalConditionService_0", "scm-srm-common", new Object[0]));
        }
        // The entity's number serves as the entity name for the query, and the value bd_supplier
        // switches the filter to the supplier's own id.
        String entityName = conditionbillid.getString("number");
        // 供应商扩展条件和评估分值
        Map<String, BigDecimal> map = this.getConditionScore(formulaDy);

        // 查询该实体的评估分值数据
        List<SrmGetAutoScoreReq> list = this.getSupplierScore(srmAutoFormulaReq, entityName, formulaDy, map);

        if (list != null) {
            // 组装评估结果模型
            SrmFormulaModel srmFormulaModel = buildSrmFormulaModel(formulaId, srmAutoFormulaReq);
            // 保存评估结果
            SrmCalResultHelper.saveOrNewCalResult(list, srmFormulaModel, "result");
        }

        return list;
    }

    private SrmFormulaModel buildSrmFormulaModel(Long formulaId, SrmAutoFormulaReq srmAutoFormulaReq) {
        List<SrmAutoFormulaReq.SrmAutoFormulaData> datas = srmAutoFormulaReq.getData();
        SrmFormulaModel model = new SrmFormulaModel();
        model.setEndDate(srmAutoFormulaReq.getEndDate());
        model.setStartDate(srmAutoFormulaReq.getStartDate());
        model.setEvaplanId(srmAutoFormulaReq.getEvaplanId());
        model.setOrgId(srmAutoFormulaReq.getOrgId());
        model.setEvaDimension(srmAutoFormulaReq.getEvaDimension());
        model.setFormulaId(formulaId);
        // The index id comes from the first request row whose formula id equals formulaId; if none
        // matches, the index stays unset.
        Optional<SrmAutoFormulaReq.SrmAutoFormulaData> findFirst = datas.stream().filter(d -> d.getFormulaId().equals(formulaId)).findFirst();
        if (findFirst.isPresent()) {
            model.setIndexId(findFirst.get().getIndexId());
        }
        // Rows are grouped by supplier, so a supplier with several material rows maps to a list of
        // them; Collectors.groupingBy throws on a row without a supplier id.
        Map<Long, List<SrmAutoFormulaReq.SrmAutoFormulaData>> supplierIds = datas.stream()
                .collect(Collectors.groupingBy(SrmAutoFormulaReq.SrmAutoFormulaData::getSupplierId));
        model.setSupplierIds(supplierIds);
        return model;
    }

    /**
     * 获取扩展条件设置里的供应商扩展条件，评估分值
     *
     * @param formulaDy
     * @return
     */
    private Map<String, BigDecimal> getConditionScore(DynamicObject formulaDy) {
        DynamicObjectCollection conditionentitys = formulaDy.getDynamicObjectCollection("conditionentity");
        Map<String, BigDecimal> map = new HashMap<>(8);
        // Keyed by the condition id as a string; when two rows share a condition id, the later
        // row's score wins.
        for (DynamicObject dy : conditionentitys) {
            String conditionid = dy.getString("conditionid");
            BigDecimal conditionscore = dy.getBigDecimal("conditionscore");
            map.put(conditionid, conditionscore);
        }
        LOG.info(JSON.toJSONString(map));
        return map;
    }

    /**
     * 获取供应商评估分值
     *
     * @param srmAutoFormulaReq
     * @param entityName
     * @param formulaDy
     * @param map
     * @return
     */
    private List<SrmGetAutoScoreReq> getSupplierScore(SrmAutoFormulaReq srmAutoFormulaReq, String entityName, DynamicObject formulaDy,
                                                      Map<String, BigDecimal> map) {
        String conditionfield = formulaDy.getString("conditionfield");
        String conditionSupplierField = formulaDy.getString("conditionsupplierfield");
        String conditionorderbyfield = formulaDy.getString("conditionorderbyfield");
        String conditionorderbytype = formulaDy.getString("conditionorderbytype");
        String orderBy = "";
        // The sort clause is the field followed by the type, for example createtime desc, and
        // stays empty when no sort field is set.
        if (StringUtils.isNotEmpty(conditionorderbyfield)) {
            orderBy = conditionorderbyfield + " " + conditionorderbytype;
        }
        /*
         * 1.查询出供应商
         * 2.根据供应商查找所匹配的记录
         * 3.设置评估分值
         */
        List<SrmAutoFormulaReq.SrmAutoFormulaData> datas = srmAutoFormulaReq.getData();
        List<SrmGetAutoScoreReq> list = new ArrayList<>(8);
        // An always-true base filter, so the supplier restriction below can be attached with and.
        QFilter qf = new QFilter("1", "=", 1);
        List<Long> pkIds = new ArrayList<>(8);
        Map<Long, SrmGetAutoScoreReq> srmGetAutoScoreReqs = new HashMap<>(8);
        // One default request per supplier with score ZERO; a supplier listed twice keeps the
        // later row's request in the map while its id is added to pkIds again.
        for (SrmAutoFormulaReq.SrmAutoFormulaData data : datas) {
            Long evaplanId = srmAutoFormulaReq.getEvaplanId();
            Long supplierId = data.getSupplierId();
            SrmGetAutoScoreReq buildSrmGetAutoScoreReq = buildSrmGetAutoScoreReq(evaplanId, data);
            srmGetAutoScoreReqs.put(supplierId, buildSrmGetAutoScoreReq);
            pkIds.add(supplierId);
        }

        // Filtering the supplier master itself uses its id; any other entity is filtered on the
        // configured supplier field.
        if ("bd_supplier".equals(entityName)) {
            qf.and("id", "in", pkIds);
        } else {
            qf.and(conditionSupplierField, "in", pkIds);
        }

        // 根据取值单据和字段构成需要查询的字段串
        StringBuilder sb = buildSelectProperties(conditionSupplierField, conditionfield, conditionorderbyfield);
        // 实体对象中取值单据条件字段取值映射key:供应商id，value:实体对象中取值单据条件字段对象
        Map<Long, Object> mapResult = new HashMap<>(8);
        try (DataSet queryDataSet = QueryServiceHelper.queryDataSet("SrmConditionQuery", entityName,
                sb.toString(), new QFilter[]{qf}, orderBy)) {
            if (queryDataSet != null && !queryDataSet.isEmpty()) {
                queryDataSet.forEach(row -> {
                    Long pkValue = 0L;
                    if ("bd_supplier".equals(entityName)) {
                        pkValue = row.getLong("id");
                    } else {
                        pkValue = row.getLong(conditionSupplierField);
                    }
                    // Only the first row per supplier in sort order sets the value, so the sort
                    // field decides which record counts. A null condition value is stored as null,
                    // which reads back as absent, so the next row is tried: rows with values null,
                    // A, B give the score of A.
                    Object result = mapResult.get(pkValue);
                    if (result == null) {
                        Object conditiondyObj = row.get(conditionfield);
                        mapResult.put(pkValue, conditiondyObj);
                        // 设置取值结果
                        setResult(conditiondyObj, map, srmGetAutoScoreReqs, pkValue);
                    }
                });
            }
        }

        // A fresh result is built for each request row, taking plan and score from the supplier's
        // shared request and the material, category, task and index ids from the row itself; two
        // material rows of one supplier thus get the same score.
        for (SrmAutoFormulaReq.SrmAutoFormulaData data : datas) {
            SrmGetAutoScoreReq srmGetAutoScoreReq = new SrmGetAutoScoreReq();
            Long supplierId = data.getSupplierId();
            SrmGetAutoScoreReq existingReq = srmGetAutoScoreReqs.get(supplierId);
            if (existingReq != null) {
                srmGetAutoScoreReq.setEvaplanId(existingReq.getEvaplanId());
                srmGetAutoScoreReq.setResult(existingReq.getResult());
                srmGetAutoScoreReq.setMaterialId(data.getMaterialId());
                srmGetAutoScoreReq.setCategoryId(data.getCategoryId());
                srmGetAutoScoreReq.setIndexScoreDetailId(data.getIndexScoreDetailId());
                srmGetAutoScoreReq.setScoreTaskId(data.getScoreTaskId());
                srmGetAutoScoreReq.setIndexId(data.getIndexId());
                srmGetAutoScoreReq.setSupplierId(supplierId);
                list.add(srmGetAutoScoreReq);
            }
        }

        return list;
    }

    private StringBuilder buildSelectProperties(String conditionSupplierField, String conditionfield, String conditionorderbyfield) {
        StringBuilder sb = new StringBuilder();
        // The column list always holds id and the condition field; the supplier and sort fields
        // are added only when set, so supplier field supplier, condition field grade and sort
        // field createtime give id,supplier,grade,createtime.
        sb.append("id");
        if (StringUtils.isNotEmpty(conditionSupplierField)) {
            sb.append(",").append(conditionSupplierField);
        }
        sb.append(",").append(conditionfield);
        if (StringUtils.isNotEmpty(conditionorderbyfield)) {
            sb.append(",").append(conditionorderbyfield);
        }
        return sb;
    }

    private void setResult(Object conditiondy, Map<String, BigDecimal> map, Map<Long, SrmGetAutoScoreReq> srmGetAutoScoreReqs,
                           Long supplierId) {
        // Rows for a supplier without a prepared request are ignored.
        SrmGetAutoScoreReq srmGetAutoScoreReq = srmGetAutoScoreReqs.get(supplierId);
        if (srmGetAutoScoreReq == null) {
            return;
        }
        // The lookup uses the string form of the condition value. An empty value, or one that has
        // no configured condition, sets the result to null, replacing the ZERO default.
        BigDecimal score = conditiondy == null ? null : map.get(conditiondy.toString());
        if (srmGetAutoScoreReq != null) {
            srmGetAutoScoreReq.setResult(score);
            srmGetAutoScoreReqs.put(supplierId, srmGetAutoScoreReq);
        }
    }

    private SrmGetAutoScoreReq buildSrmGetAutoScoreReq(Long evaplanId, SrmAutoFormulaReq.SrmAutoFormulaData req) {
        SrmGetAutoScoreReq autoFormulaResp = new SrmGetAutoScoreReq();
        autoFormulaResp.setEvaplanId(evaplanId);
        autoFormulaResp.setSupplierId(req.getSupplierId());
        autoFormulaResp.setMaterialId(req.getMaterialId());
        autoFormulaResp.setScoreTaskId(req.getScoreTaskId());
        autoFormulaResp.setIndexScoreDetailId(req.getIndexScoreDetailId());
        autoFormulaResp.setIndexId(req.getIndexId());
        // Starts at ZERO, the score kept when no source record is found for the supplier; the
        // category id is not set here and is filled from the request row later.
        autoFormulaResp.setResult(BigDecimal.ZERO);
        return autoFormulaResp;
    }

    /**
     * 根据实体对象中的字段标识，获取该字段标识的属性
     *
     * @param entityKey
     * @param conditionfield
     * @return
     */
    private Map<String, String> getBaseProperties(String entityKey, String conditionfield) {
        // Finds which entry, if any, holds conditionfield: entry fields are matched as
        // entryName.fieldKey, header fields by key alone. The single map entry holds the entry
        // name for an entry field and an empty string for a header field, no match or no field
        // list; for example entryentity.material under an entry named entryentity maps to
        // entryentity.
        Map<String, String> map = new HashMap<>(8);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        Map<String, IDataEntityProperty> allFieldProp = dataEntityType.getAllFields();
        if (allFieldProp == null) {
            map.put(conditionfield, "");
            return map;
        }
        for (Map.Entry<String, IDataEntityProperty> fieldPropEntry : allFieldProp.entrySet()) {
            IDataEntityProperty fieldProp = fieldPropEntry.getValue();
            String fieldKey = fieldPropEntry.getKey();
            IDataEntityType parent = fieldProp.getParent();
            if (parent instanceof EntryType) {
                fieldKey = ((EntryType) parent).getName() + "." + fieldKey;
            }
            if (conditionfield.equals(fieldKey)) {
                if (parent instanceof EntryType) {
                    map.put(fieldKey, parent.getName());
                    return map;
                } else {
                    map.put(fieldKey, "");
                    return map;
                }
            }
        }
        map.put(conditionfield, "");
        return map;
    }

}
