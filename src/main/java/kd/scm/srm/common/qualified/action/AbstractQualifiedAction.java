/*
 * Base for the synchronization steps, with helpers they share. Field mappings are loaded from an
 * sbs_billfieldmapping record into the context's SrmMappingSet, and coverTargetBill then copies
 * values from a source object to a target by those mappings, rebuilding entry rows recursively.
 * Base data is saved with options that skip warnings and interaction, and save errors are
 * collected into the result. bdSupplierModifyHandler works on one bd_supplier master. It queries
 * which control units already hold it, assigns it to missing ones in one call and individualizes
 * it per use org. Failures are recorded per use org, and the use orgs that succeeded are returned.
 */
package kd.scm.srm.common.qualified.action;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;
import kd.sdk.scm.srm.extpoint.mapping.SrmMapping;
import kd.sdk.scm.srm.extpoint.mapping.SrmMappingCollector;
import kd.sdk.scm.srm.extpoint.mapping.SrmMappingSet;
import kd.sdk.scm.srm.extpoint.qualified.SyncIndividualizeAction;

public abstract class AbstractQualifiedAction implements SyncIndividualizeAction {

    @Override
    public abstract void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult individualizeResult);

    /**
     * 填充字段配置集合
     *
     * @param billno             字段配置的编码
     * @param srcBill            源单据
     * @param targetBill         目标单据
     * @param context            本次操作的上下文
     * @param individualizeResult 执行结果
     */
    public void fillSrmMappingSet(String billno, String srcBill, String targetBill,
        SyncIndividualizeSupplierContext context,
        SyncIndividualizeResult individualizeResult) {
        // With no result or context there is nowhere to report, so nothing is loaded.
        if (individualizeResult == null || context == null) {
            return;
        }

        QFilter qFilter = new QFilter("targetobj", QCP.equals, targetBill);
        qFilter.and("sourcebill", QCP.equals, srcBill);
        qFilter.and("number", QCP.equals, billno);
        // The record must match target, source and number together; if none matches, the mapping
        // set is left unchanged and no error is raised.
        DynamicObject commonMapConfig = BusinessDataServiceHelper.loadSingle("sbs_billfieldmapping", new QFilter[] {qFilter});
        if (commonMapConfig != null) {
            DynamicObjectCollection colsMapping = commonMapConfig.getDynamicObjectCollection("colsmap");
            SrmMappingSet srmMappingSet = context.getSrmMappingSet();
            SrmMappingCollector collector = new SrmMappingCollector(srcBill, targetBill);
            for (DynamicObject row : colsMapping) {
                String selectValue = row.getString("selectvalue");
                // Only a null or "0" value is accepted. Any other value stops the load with an
                // exception, so createSrmMappingSetItem is never reached and rows collected so far
                // are dropped.
                if (selectValue != null && !"0".equals(selectValue)) {
                    individualizeResult.setMessage(ResManager.loadKDString("通用映射配置中，字段映射的“取值”仅支持”源单字段“，请到“业务设置>通用配置>通用映射配置”中修改。", "AbstractQualifiedAction_0", "scm-srm-common", new Object[0]));
                    individualizeResult.setSuccess(false);
                    throw new KDBizException(individualizeResult.getMessage());
                }
                String targetObjCol = row.getString("targetobjcol");
                String sourceBillCol = row.getString("sourcebillcol");
                // Both column identifiers are required; a row missing either aborts the whole load
                // the same way.
                if (targetObjCol != null && sourceBillCol != null) {
                    collector.collect(sourceBillCol, targetObjCol);

                } else {
                    individualizeResult.setMessage(ResManager.loadKDString("通用映射配置中，字段映射的“目标业务实体”或”来源单据“的“标识”不能为空，请到“业务设置>通用配置>通用映射配置”中修改。", "AbstractQualifiedAction_1", "scm-srm-common", new Object[0]));
                    individualizeResult.setSuccess(false);
                    throw new KDBizException(individualizeResult.getMessage());
                }
            }
            // The collected pairs go into the context's set once, after every row has passed
            // validation.
            collector.createSrmMappingSetItem(srmMappingSet);
        }
    }

    /**
     *
     * @param srcBill 来源单据
     * @param targetBill 目标单据
     * @param srmMappingMap 映射信息，为空时不处理
     * @param questionMappingMap 不为空时仅处理其中包含的映射
     */
    public void coverTargetBill(DynamicObject srcBill, DynamicObject targetBill, Map<String, SrmMapping> srmMappingMap, Map<String, SrmMapping> questionMappingMap) {
        // A null mapping map makes this a no-op, as do null objects.
        if (targetBill == null || srcBill == null || srmMappingMap == null) {
            return;
        }
        Iterator<Map.Entry<String, SrmMapping>> mappingIterator = srmMappingMap.entrySet().iterator();
        while (mappingIterator.hasNext()) {
            Map.Entry<String, SrmMapping> next = mappingIterator.next();
            SrmMapping value = next.getValue();
            IDataEntityProperty sourceType = value.getSourceType();
            IDataEntityProperty targetType = value.getTargetType();

            // The filter is looked up by the mapping's toString(), not by its key in
            // srmMappingMap; mappings absent from a non-null filter are skipped.
            if (questionMappingMap != null && questionMappingMap.get(value.toString()) == null) {
                continue;
            }

            // Entry to entry: the target entry is cleared and rebuilt with one row per source row,
            // each filled through the sub-mappings without the filter. E.g. 3 source rows over 5
            // target rows leave 3. A mapping where only one side is an entry falls to setValue.
            if (isEntryEntityPro(sourceType, targetType)) {
                DynamicObjectCollection srcEntry = srcBill.getDynamicObjectCollection(sourceType);
                DynamicObjectCollection targetEntry = targetBill.getDynamicObjectCollection(targetType);
                DynamicObject targetNewEntryRow;
                Map<String, SrmMapping> subMapping = value.getSubMapping();
                targetEntry.clear();
                for(DynamicObject dynamicObject : srcEntry) {
                    targetNewEntryRow = targetEntry.addNew();
                    coverTargetBill(dynamicObject, targetNewEntryRow, subMapping);
                }
            } else {
                setValue(srcBill, sourceType, targetBill ,targetType );
            }
        }
    }

    /**
     * 设置值
     * @param srcBill
     * @param sourceType
     * @param targetBill
     * @param targetType
     */
    protected void setValue(DynamicObject srcBill, IDataEntityProperty sourceType, DynamicObject targetBill,
                            IDataEntityProperty targetType) {
        if (sourceType != null && targetType != null) {
            // Attachment fields are rebuilt row by row. Each new row takes the second property
            // (index 1) of the source attachment row as fbasedataid.
            if (sourceType instanceof AttachmentProp) {
                DynamicObjectCollection srcatt = srcBill.getDynamicObjectCollection(sourceType);
                DynamicObjectCollection targetatt = targetBill.getDynamicObjectCollection(targetType);
                DynamicObject tar;
                targetatt.clear();
                for(DynamicObject att : srcatt){
                    tar = targetatt.addNew();
                    tar.set("fbasedataid", att.get(1));


                }
            } else if(sourceType instanceof MulBasedataProp){
                DynamicObjectCollection srcCollection = srcBill.getDynamicObjectCollection(sourceType);
                DynamicObjectCollection targetCollection = targetBill.getDynamicObjectCollection(targetType);
                targetCollection.clear();
                DynamicObject dynamicObject;
                for (DynamicObject info : srcCollection) {
                    dynamicObject = targetCollection.addNew();
                    dynamicObject.set("fbasedataid_id", info.get("fbasedataid_id"));
                }
            } else if (sourceType instanceof FlexProp) {
                // 弹性域暂不处理
            } else {
                // All other property types are copied directly, with no conversion between source
                // and target types.
                targetType.setValueFast(targetBill, sourceType.getValueFast(srcBill));
            }
        }
    }

    /**
     * 源类型和目标类型是否都为单据体或者子单据体
     * @param sourceType 原类型
     * @param targetType 目标类型
     * @return true 都为单据体或者子单据体 false 不是
     */
    public boolean isEntryEntityPro(IDataEntityProperty sourceType, IDataEntityProperty targetType) {
        // Both sides must be an entry or sub-entry; a mix returns false.
        return (sourceType instanceof EntryProp || sourceType instanceof SubEntryProp)
            && (targetType instanceof EntryProp || targetType instanceof SubEntryProp);
    }

    /**
     * 按全部映射覆盖目标单据，不做过滤
     * @param srcBill
     * @param targetBill
     * @param srmMappingMap
     */
    public void coverTargetBill(DynamicObject srcBill, DynamicObject targetBill, Map<String, SrmMapping> srmMappingMap) {
        coverTargetBill(srcBill, targetBill, srmMappingMap, null);
    }

    /**
     * 对基础资料进行保存
     *
     * @param dynamicObjects      操作的数据, 新增的数据或修改后的基础资料数据
     * @param entity              数据库实体标识
     * @return 保存成功的主键集合
     */
    public List<Object> saveBaseData(DynamicObject[] dynamicObjects, String entity) {
        // Without a result object, save failures are not reported; only the returned primary keys
        // show what was saved.
        return saveBaseData(dynamicObjects, entity, null);
    }

    public List<Object> saveBaseData(DynamicObject[] dynamicObjects, String entity, SyncIndividualizeResult individualizeResult) {
        OperateOption operateOption = createOption();
        OperationResult result = OperationServiceHelper.executeOperate("save", entity, dynamicObjects, operateOption);
        // On failure, every validation error message is appended to the existing result message,
        // each followed by a line separator, and the result is marked failed.
        if (!result.isSuccess()&& individualizeResult != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(individualizeResult.getMessage());
            ValidateResultCollection validateResult = result.getValidateResult();
            List<ValidateResult> validateErrors = validateResult.getValidateErrors();
            for (ValidateResult validateError : validateErrors) {
                List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
                for (OperateErrorInfo errorInfo : allErrorInfo) {
                    sb.append(errorInfo.getMessage()).append(System.lineSeparator());
                }
            }
            individualizeResult.setMessage(sb.toString());
            individualizeResult.setSuccess(false);
        }
        // Returns the saved keys whether or not the operation succeeded overall, so a partial save
        // still yields some ids.
        return result.getSuccessPkIds();
    }

    /**
     * Sets ignorewarn, ignoreinteraction, ishasright and base_date_save to "true" for every save
     * made through these helpers.
     */
    protected OperateOption createOption() {
        String strTure = String.valueOf(true);
        OperateOption saveOption = OperateOption.create();
        saveOption.setVariableValue("ignorewarn", strTure);
        saveOption.setVariableValue("ignoreinteraction", strTure);
        saveOption.setVariableValue("ishasright", strTure);
        saveOption.setVariableValue("base_date_save", Boolean.TRUE.toString());
        return saveOption;
    }

    /**
     * Returns the raw OperationResult so the caller handles errors itself; nothing is written into
     * the result here.
     */
    public OperationResult saveBaseDataWidthResult(DynamicObject[] dynamicObjects, String entity, SyncIndividualizeResult individualizeResult) {
        OperateOption option = createOption();
        return OperationServiceHelper.executeOperate("save", entity, dynamicObjects, option);
    }

    public Map<Long, Set<Long>> bdSupplierModifyHandler(Long masterid, SyncIndividualizeSupplierContext context, Long srmSupplierId, SyncIndividualizeResult syncIndividualizeResult) {
        // Use orgs come from the context map for this supplier; if absent, the overload returns an
        // empty map.
        Set<Long> useOrgIds = context.getSrmSupplierToOrgMap().get(srmSupplierId);
        return bdSupplierModifyHandler(masterid, context, srmSupplierId, syncIndividualizeResult, useOrgIds);
    }

    public Map<Long, Set<Long>> bdSupplierModifyHandler(Long masterid, SyncIndividualizeSupplierContext context, Long srmSupplierId, SyncIndividualizeResult syncIndividualizeResult, Set<Long> useOrgIds) {
        // Collects, keyed by SRM supplier id, the use orgs whose individualization returned no
        // error.
        Map<Long, Set<Long>> needToCreateMap = new HashMap<>(16);
        Set<Long> masterIds = new HashSet<>(1);

        masterIds.add(masterid);
        if (useOrgIds == null) {
            return needToCreateMap;
        }
        // The master must already be loaded into the context's supplier map; otherwise every use
        // org gets a failure record.
        DynamicObject bdMasterSupplier = context.getBdSupplierMap().get(masterid);
        if (bdMasterSupplier == null) {
            for (Long useOrgId : useOrgIds) {
                syncIndividualizeResult.buildFailData(srmSupplierId, useOrgId, ResManager.loadKDString("未匹配到有效的主数据供应商。","AbstractQualifiedAction_2", "scm-srm-common", new Object[0]));
            }
            return needToCreateMap;
        }
        long createorgId = bdMasterSupplier.getLong("createorg_id");
        // Asks, as the master's create org, which control units the master is already assigned to.
        AssignQueryResponse assignQueryResponse = BaseDataServiceHelper.assignQueryByData(masterIds.stream().collect(Collectors.toList()), "bd_supplier", createorgId, "basedata");
        if (assignQueryResponse.isSuccess()) {
            List<Long> assign = null;
            if (assignQueryResponse.getData() != null) {
                assign = assignQueryResponse.getData().get(masterid);
            }

            Iterator<Long> iterator = useOrgIds.iterator();
            Set<Long> needToSigns = new HashSet<>();
            Map<Long, Set<Long>> cuToBizOrg = new HashMap<>();
            while (iterator.hasNext()) {
                Long bizOrgId = iterator.next();
                // Each use org is resolved to its control unit through the context. Units not yet
                // assigned are queued once and their use orgs grouped, e.g. use orgs 11 and 12
                // under unassigned unit 5 give needToSigns {5} and cuToBizOrg {5:{11,12}}.
                Long cuOrg = context.getBizOrgToCUMap().get(bizOrgId);
                if (assign ==null || !assign.contains(cuOrg)) {
                    needToSigns.add(cuOrg);
                    cuToBizOrg.computeIfAbsent(cuOrg, key -> new HashSet<>(1)).add(bizOrgId);
                    continue;
                }
                // Already assigned: individualize right away. If this response fails, nothing is
                // recorded for this use org.
                BaseDataResponse response = BaseDataServiceHelper.individualize("bd_supplier", cuOrg, "basedata", masterIds);
                if (response.isSuccess()) {
                    if (response.getResult() != null) {
                        Map<Long, String> result = response.getResult().get(masterid);
                        // No message for the control unit counts as success.
                        if (result ==null || result.get(cuOrg) ==null) {
                            createOrAddLong(needToCreateMap, srmSupplierId, bizOrgId);
                        } else {
                            syncIndividualizeResult.buildFailData(srmSupplierId, bizOrgId, result.get(cuOrg));
                        }
                    } else {
                        createOrAddLong(needToCreateMap, srmSupplierId, bizOrgId);
                    }
                }
            }
            if (needToSigns.size() > 0) {
                // One assign call covers all missing control units at once.
                BaseDataResponse response = BaseDataServiceHelper.assign("bd_supplier", createorgId, "basedata", masterIds, needToSigns);
                Iterator<Long> cuIterator = needToSigns.iterator();
                // The result holds the assign error of each failed CU. A CU with none is
                // individualized once per use org mapped to it; a CU with one fails those use orgs.
                if (response.isSuccess() || response.getResult() != null) {
                    Map<Long, String> orgAssignErrors = response.getResult() == null ? null : response.getResult().get(masterid);
                    while (cuIterator.hasNext()) {
                        Long cuOrg = cuIterator.next();
                        String assignError = orgAssignErrors == null ? null : orgAssignErrors.get(cuOrg);
                        for (Long useOrgId : cuToBizOrg.get(cuOrg)) {
                            if (assignError != null) {
                                syncIndividualizeResult.buildFailData(srmSupplierId, useOrgId, assignError);
                            } else {
                                // Called once per use org, so unit 5 with use orgs 11 and 12 is
                                // individualized twice.
                                doBdIndividualize(syncIndividualizeResult, srmSupplierId, masterIds, cuOrg, useOrgId, needToCreateMap);
                            }
                        }
                    }
                }
            }
        } else {
            String error = assignQueryResponse.getErrorMsg();
            // Uses the context's org set for the supplier, not the useOrgIds argument. Each listed
            // org gets the same query error, and the whole result is marked failed.
            Set<Long> bizOrgIds = context.getSrmSupplierToOrgMap().get(srmSupplierId);
            for (Long bizOrgId : bizOrgIds) {
                syncIndividualizeResult.buildFailData(srmSupplierId, bizOrgId, error);
            }
            syncIndividualizeResult.setSuccess(false);
        }
        return needToCreateMap;
    }

    public void doBdIndividualize(SyncIndividualizeResult syncIndividualizeResult, Long srmSupplierId, Set<Long> masterids, Long orgId, Long useOrgId, Map<Long, Set<Long>> needToCreateMap) {
        // If the response fails, nothing is recorded for this org. If it succeeds, a null result
        // or no message for the org counts as success. Either is recorded under the use org.
        BaseDataResponse response = BaseDataServiceHelper.individualize("bd_supplier", orgId, "basedata", masterids);
        if (response.isSuccess()) {
            // With one master id this runs once; for more, each success adds the same use org, and
            // the set keeps it once.
            for (Long masterid : masterids) {
                Map<Long, Map<Long, String>> results = response.getResult();
                if (results != null) {
                    Map<Long, String> result = results.get(masterid);
                    if (result ==null|| result.get(orgId) ==null) {
                        createOrAddLong(needToCreateMap, srmSupplierId, useOrgId);
                    } else {
                        syncIndividualizeResult.buildFailData(srmSupplierId, useOrgId, result.get(orgId));
                    }
                } else {
                    createOrAddLong(needToCreateMap, srmSupplierId, useOrgId);
                }
            }
        }
    }

    /**
     * The set is created lazily per supplier, and a repeated org is kept once. The primitive
     * srmSupplierId is boxed again for the map key.
     */
    public void createOrAddLong(Map<Long, Set<Long>> map, long srmSupplierId, Long orgId) {
        Set<Long> orgIds = map.get(srmSupplierId);
        if (orgIds == null) {

            orgIds = new HashSet<>(1);
            map.put(srmSupplierId, orgIds);
        }
        orgIds.add(orgId);
    }


    /**
     * Joins with a hyphen, e.g. ("100", "200") gives "100-200".
     */
    public String makeKey(String orgValue, String idValue) {
        return orgValue + "-" + idValue;
    }
}
