/*
 * Syncs supplier qualification records (srm_supplier_qualifyhouse) into base data, split by their
 * effective control strategy. Records with strategy "2" go to generateIndividualize. There, with
 * isGenerateIndividual, each record is bound to an org-specific bd_supplier copy and copies and
 * records are saved together; otherwise the master supplier is assigned to the records' CU orgs
 * before they are saved. All other records are saved directly. Every save result passes through
 * buildResult, which writes validation errors as per-supplier, per-org failure entries on the
 * shared SyncIndividualizeResult. The context must already hold the bd supplier map, the master
 * ids and the business-org-to-CU map.
 */
package kd.scm.srm.common.qualified.action;

import java.util.ArrayList;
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
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.scm.common.constant.BillAssistConstant;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;
import kd.sdk.scm.srm.extpoint.mapping.SrmMapping;
import kd.sdk.scm.srm.extpoint.mapping.SrmMappingSet;

public class IndividualizeSupplierAction extends AbstractQualifiedAction {

    private static final Log logger = LogFactory.getLog(IndividualizeSupplierAction.class);

    @Override
    public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult individualizeResult) {
        List<DynamicObject> qualifiedInfos = context.getQualifiedInfos();
        Map<Long, DynamicObject> bdSupplierMap = context.getBdSupplierMap();
        // Nothing happens when there are no qualification records or the bd supplier map is unset;
        // GetSrmSupplierMapAction fills that map.
        if (qualifiedInfos != null && qualifiedInfos.size() > 0 && bdSupplierMap != null) {
            List<DynamicObject> needToIndividualizeInfos = new ArrayList<>(qualifiedInfos.size());
            List<DynamicObject> unIndividualizeInfos = new ArrayList<>(qualifiedInfos.size());
            for (DynamicObject qualifiedInfo : qualifiedInfos) {
                String ctrlStrategy = qualifiedInfo.getString("ctrlstrategy");
                // The master's own ctrlstrategy overrides the record's value when the master is in
                // the map. For example, a record holding "1" whose master holds "2" is
                // individualized, while a master missing from the map leaves the record's own
                // value to decide.
                long bdSupplierId = qualifiedInfo.getLong("supplier.masterid");
                DynamicObject bdSupplier = bdSupplierMap.get(bdSupplierId);
                if (bdSupplier != null) {
                    ctrlStrategy = bdSupplier.getString("ctrlstrategy");
                }
                // 控制策略为2的数据需要个性化处理
                if ("2".equals(ctrlStrategy)) {
                    needToIndividualizeInfos.add(qualifiedInfo);
                } else {
                    unIndividualizeInfos.add(qualifiedInfo);
                }
            }

            // 需要个性化的数据，检查是否有个性化单据
            if (needToIndividualizeInfos.size() > 0) {
                generateIndividualize(needToIndividualizeInfos, context, individualizeResult);
            }

            // 不需要个性化的数据直接保存
            if (unIndividualizeInfos.size() > 0) {
                // These records are saved as they are; buildResult gets no id map, so failures are
                // reported by each record's own srmsupplier_id and createorg_id.
                OperateOption option = createOption();
                DynamicObject[] qualifyHouseSet = unIndividualizeInfos.toArray(new DynamicObject[0]);
                OperationResult saveResult = OperationServiceHelper.executeOperate("save", "srm_supplier_qualifyhouse", qualifyHouseSet, option);
                buildResult(saveResult, individualizeResult, qualifyHouseSet, null);
            }

        }
    }

    /**
     * Handles the strategy-"2" records. It loads the existing bd_supplier copies of the context's
     * master ids that were created by any CU org in bizOrgToCUMap, and indexes them as
     * "createorg_id-masterid". With isGenerateIndividual, a record whose org already has a copy is
     * bound to it at once; the others are grouped per supplier for bdSupplierModifyHandler and
     * bound later by dealIndiviualizeInfo. Without that flag, every record goes to
     * dealAssignBDSupplier. The collected copies and records are then saved.
     */
    private void generateIndividualize(List<DynamicObject> qualifiedInfos, SyncIndividualizeSupplierContext context, SyncIndividualizeResult individualizeResult) {
        SrmMappingSet srmMappingSet = context.getSrmMappingSet();
        // Field mapping from qualification record to bd_supplier, passed to coverTargetBill
        // whenever a record is bound to a copy.
        Map<String, SrmMapping> srmMapping = srmMappingSet.getSrmMapping("srm_supplier_qualifyhouse#bd_supplier");
        // 查询已存在的个性化主数据，避免重复建立
        QFilter qFilter = new QFilter("masterid", "in", context.getBdMasterIds());
        // Copies are matched by their creating CU org, so the filter uses the CU values of
        // bizOrgToCUMap; dealIndiviualizeInfo reuses this same qFilter to find copies again.
        qFilter.and("createorg_id", "in", context.getBizOrgToCUMap().values());
        DynamicObject[] load = BusinessDataServiceHelper.load("bd_supplier", "id", new QFilter[]{qFilter});
        List<Object> supplierIds = new ArrayList<>(load.length);
        for (DynamicObject dynamicObject : load) {
            supplierIds.add(dynamicObject.getPkValue());
        }

        //查询需要修改的供应商信息
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("bd_supplier");
        DynamicObject[] individualizeInfos = BusinessDataServiceHelper.load(supplierIds.toArray(new Object[0]), type);
        //获取传入的供应商状态,若不传则为潜在状态
        MainEntityType supplierstatusType = EntityMetadataCache.getDataEntityType("bd_supplierstatus");
        // A status id in the custom map takes precedence; otherwise the latent status constant is
        // loaded. The status is applied only to copies bound in dealIndiviualizeInfo.
        Object supplierStatusId = context.getCustomMap().get("supplierStatusId");
        DynamicObject supplierStatus;
        if (supplierStatusId != null) {
            supplierStatus = BusinessDataServiceHelper.loadSingle(supplierStatusId, supplierstatusType);
        } else {
            supplierStatus = BusinessDataServiceHelper.loadSingle(BillAssistConstant.SUPPLIER_STATUS_LATENT, supplierstatusType);
        }
        Map<String, DynamicObject> individualizeMap = new HashMap<>(individualizeInfos.length);
        for (DynamicObject individualizeInfo : individualizeInfos) {
            String createorgId = individualizeInfo.getString("createorg_id");
            String masterid = individualizeInfo.getString("masterid");
            individualizeMap.put(createorgId + "-" + masterid, individualizeInfo);
        }
        List<DynamicObject> needToIndividualize = new ArrayList<>(individualizeInfos.length);
        List<DynamicObject> needToSyncBdSupplier = new ArrayList<>(individualizeInfos.length);
        List<DynamicObject> needToSync = new ArrayList<>(individualizeInfos.length);
        // 需要个性化处理
        Map<String, Set<Long>> needToIndividualMap = new HashMap<>(individualizeInfos.length);
        for (DynamicObject qualifiedInfo : qualifiedInfos) {

            Object supplier = qualifiedInfo.get("supplier");
            // When supplier holds a loaded object, its masterid replaces supplier_id, so the key
            // lines up with the masterid part of individualizeMap.
            long supplierId = qualifiedInfo.getLong("supplier_id");
            if (supplier instanceof DynamicObject) {
                supplierId = qualifiedInfo.getLong("supplier.masterid");
            }
            long createOrgId = qualifiedInfo.getLong("createorg_id");
            // 生成个性化数据时，优先使用已存在的个性化主数据
            if (context.isGenerateIndividual()) {
                // Key built from the record's createorg_id and master id: org 10 and master 100
                // give "10-100". A hit means this org already has its own copy, which is reused as
                // it is.
                DynamicObject bdSupplier = individualizeMap.get(createOrgId + "-" + supplierId);
                if (bdSupplier != null) {
                    setQualifyInfo(qualifiedInfo, bdSupplier, createOrgId);
                    coverTargetBill(qualifiedInfo, bdSupplier, srmMapping);
                    supplierIds.remove(bdSupplier.getLong("id"));
                    needToSyncBdSupplier.add(bdSupplier);
                    needToSync.add(qualifiedInfo);
                } else {
                    // Orgs without a copy are collected per supplier key, so several records of
                    // one supplier in different orgs share one set.
                    needToIndividualize.add(qualifiedInfo);
                    // 对于需要 个性化处理的数据，获取组织分配情况
                    String rowKey = makeKey(qualifiedInfo.getString("srmsupplier_id"), qualifiedInfo.getString("supplier_id"));
                    Set<Long> needToIndividualOrgs = needToIndividualMap.get(rowKey);
                    if (needToIndividualOrgs == null) {
                        needToIndividualOrgs = new HashSet<>(1);
                        needToIndividualMap.put(rowKey, needToIndividualOrgs);
                    }
                    needToIndividualOrgs.add(createOrgId);
                }
            } else {
                // Without individual data the record keeps pointing at the master;
                // dealAssignBDSupplier later assigns the master to the record's CU org.
                needToSync.add(qualifiedInfo);
            }
        }

        //按供应商处理主数据修改，获取需要生成个性化数据的组织
        Map<Long, Set<Long>> needToCreateData = new HashMap<>(needToIndividualMap.size());
        // needToIndividualMap is filled only in the generate branch, so otherwise this loop does
        // nothing. Each key is split on "-": the second part is passed as the first argument and
        // the first part as the third; keys that do not yield exactly two parts are skipped.
        // putAll lets a later returned entry replace an earlier one with the same key, and
        // dealIndiviualizeInfo reads the merged map by srmsupplier_id.
        Iterator<Map.Entry<String, Set<Long>>> iterator = needToIndividualMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Set<Long>> next = iterator.next();
            String needToIndividual = next.getKey();
            if (needToIndividual != null) {
                String[] split = needToIndividual.split("-");
                if (split.length == 2) {
                    needToCreateData.putAll(bdSupplierModifyHandler(Long.valueOf(split[1]), context, Long.valueOf(split[0]), individualizeResult, next.getValue()));
                }
            }
        }
        if (context.isGenerateIndividual()) {

            // Runs after the handler loop, so its repeated bd_supplier query sees the data as it
            // stands after bdSupplierModifyHandler.
            dealIndiviualizeInfo(needToIndividualize, needToCreateData, needToSync, needToSyncBdSupplier, srmMapping, qFilter, supplierStatus);
        } else {
            // The returned list no longer holds records whose assignment failed; those are already
            // reported as failures.
            needToSync = dealAssignBDSupplier(needToSync, individualizeResult, context);
        }

        if (needToSync.size() > 0) {
            if (context.isGenerateIndividual()) {
                // Copies are saved first because saveQualifyHouse keeps only the records whose
                // supplier_id is among the successfully saved copy ids.
                DynamicObject[] bdSuppliers = needToSyncBdSupplier.toArray(new DynamicObject[0]);
                OperationResult result = saveBaseDataWidthResult(bdSuppliers, "bd_supplier", individualizeResult);
                saveQualifyHouse(needToSync, individualizeResult, bdSuppliers, result);
            } else {
                OperateOption option = createOption();
                DynamicObject[] qualifyHouseSet = needToSync.toArray(new DynamicObject[0]);
                OperationResult saveResult = OperationServiceHelper.executeOperate("save", "srm_supplier_qualifyhouse", qualifyHouseSet, option);
                buildResult(saveResult, individualizeResult, qualifyHouseSet, null);
            }
        }
    }

    /**
     * Assigns each master supplier to the CU orgs of the records that use it, and drops records
     * whose assignment failed. Records are grouped by supplier.masterid into sets of createorg
     * ids. For each master found in the context map, CU orgs already assigned are skipped and the
     * rest are assigned in one call; per-org error messages are kept under "masterId-cuOrg".
     * Example: master 100 used by orgs 1 and 2, mapped to CUs 10 and 20, with 10 already assigned,
     * gets only 20 assigned; an error for 20 removes the org-2 record and reports it.
     */
    private List<DynamicObject> dealAssignBDSupplier(List<DynamicObject> needToSync, SyncIndividualizeResult individualizeResult,
                                                     SyncIndividualizeSupplierContext context) {
        Map<Long, Set<Long>> needToAssignData = new HashMap<>(needToSync.size());
        Map<String, String> failAssignData = new HashMap<>(needToSync.size());
        for (DynamicObject qualifyInfo : needToSync) {
            long createorgId = qualifyInfo.getLong("createorg_id");

            long masterid = qualifyInfo.getLong("supplier.masterid");

            Set<Long> orgIds = needToAssignData.get(masterid);
            if (orgIds == null) {
                orgIds = new HashSet<>(1);
                needToAssignData.put(masterid, orgIds);
            }
            logger.info("createorgid dealAssignBDSupplier" + createorgId);
            orgIds.add(createorgId);
        }
        if (needToAssignData.size() > 0) {
            Map<Long, DynamicObject> bdSupplierMap = context.getBdSupplierMap();
            Iterator<Map.Entry<Long, Set<Long>>> iterator = needToAssignData.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Set<Long>> next = iterator.next();
                Long bdMasterId = next.getKey();
                Set<Long> useOrgIds = next.getValue();
                DynamicObject bdSupplier = bdSupplierMap.get(bdMasterId);
                if (bdSupplier != null) {
                    //分配之前判断下供应商是否已经分配了
                    long createorgId = bdSupplier.getLong("createorg_id");
                    Set<Long> masterIds = new HashSet<>(1);
                    masterIds.add(bdMasterId);
                    AssignQueryResponse assignQueryResponse = BaseDataServiceHelper.assignQueryByData(masterIds.stream().
                            collect(Collectors.toList()), "bd_supplier", createorgId, "basedata");
                    // When the assignment query fails for a master, nothing is assigned and no
                    // failure is recorded for its records.
                    if (assignQueryResponse.isSuccess()) {
                        logger.info("createorgid assignQueryResponse" + createorgId);
                        List<Long> assign = null;
                        if (assignQueryResponse.getData() != null) {
                            assign = assignQueryResponse.getData().get(bdMasterId);
                        }
                        Iterator<Long> orgIter = useOrgIds.iterator();
                        Set<Long> needToSigns = new HashSet<>();
                        while (orgIter.hasNext()) {
                            Long orgId = orgIter.next();
                            // Use orgs are business orgs; assignment works on their CU org, looked
                            // up through bizOrgToCUMap.
                            Long cuOrg = context.getBizOrgToCUMap().get(orgId);
                            if (assign != null && assign.contains(cuOrg)) {
                                //已经分配就跳过
                                continue;
                            }
                            logger.info("createorgid un assign" + cuOrg);
                            needToSigns.add(cuOrg);
                        }
                        if (needToSigns.size() > 0) {
                            //进行分配
                            BaseDataResponse response = BaseDataServiceHelper.assign("bd_supplier", createorgId, "basedata", masterIds, needToSigns);
                            Iterator<Long> cuIterator = needToSigns.iterator();
                            // A null result means no per-org errors came back, so nothing is
                            // recorded as failed.
                            if (response.getResult() != null) {
                                Map<Long, String> orgAssignErrors = response.getResult().get(bdMasterId);
                                logger.info("createorgid assign getResult" + orgAssignErrors);
                                while (cuIterator.hasNext()) {
                                    Long cuOrg = cuIterator.next();
                                    logger.info("createorgid assign getResult" + cuOrg);
                                    if (orgAssignErrors != null) {
                                        String msg = orgAssignErrors.get(cuOrg);
                                        if (!StringUtils.isBlank(msg)) {
                                            logger.info("createorgid assign getResult msg" + msg);
                                            failAssignData.put(bdMasterId + "-" + cuOrg, msg);
                                        }
                                    }
                                }
                            } else {
                                logger.info("createorgid assign getResult success");
                            }
                        }
                    }

                }
            }

            // Each record is looked up under its supplier_id and the CU of its createorg_id
            // against the "masterId-cuOrg" keys above; a non-null message removes the record so it
            // is not saved.
            Iterator<DynamicObject> needToSyncIterator = needToSync.iterator();
            while (needToSyncIterator.hasNext()) {
                DynamicObject needToSyncInfo = needToSyncIterator.next();
                long createorgId = needToSyncInfo.getLong("createorg_id");
                Long cuOrg = context.getBizOrgToCUMap().get(createorgId);
                String contain = failAssignData.get(needToSyncInfo.getString("supplier_id") + "-" + cuOrg);
                if (!StringUtils.isNull(contain)) {
                    needToSyncIterator.remove();
                    individualizeResult.buildFailData(needToSyncInfo.getLong("srmsupplier_id"), createorgId, contain);
                }
            }
        }
        return needToSync;
    }

    /**
     * Binds the records that still wait for a copy. It reruns the caller's bd_supplier query and
     * indexes the copies by creating org and master id. A record is bound only when the
     * needToCreateData entry for its srmsupplier_id holds its createorg_id and a matching copy
     * exists. The copy then gets the chosen supplier status, the record is bound and mapped onto
     * it, and both are appended to the caller's sync lists. Records left out are neither saved nor
     * reported here.
     */
    private void dealIndiviualizeInfo(List<DynamicObject> needToIndividualize,
                                      Map<Long, Set<Long>> needToCreateData,
                                      List<DynamicObject> needToSync,
                                      List<DynamicObject> needToSyncBdSupplier,
                                      Map<String, SrmMapping> srmMapping,
                                      QFilter qFilter, DynamicObject supplierStatus) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("bd_supplier");
        DynamicObjectCollection load = QueryServiceHelper.query("bd_supplier", "id", new QFilter[]{qFilter});
        List<Long> supplierIds = new ArrayList<>(load.size());
        for (DynamicObject dynamicObject : load) {
            supplierIds.add(dynamicObject.getLong("id"));
        }
        if (supplierIds.size() > 0) {
            DynamicObject[] individualizeInfos = BusinessDataServiceHelper.load(supplierIds.toArray(new Object[0]), type);
            Map<String, DynamicObject> individualizeMap = new HashMap<>(individualizeInfos.length);
            for (DynamicObject individualizeInfo : individualizeInfos) {
                String createorgId = individualizeInfo.getString("createorg_id");
                String masterid = individualizeInfo.getString("masterid");
                individualizeMap.put(createorgId + "-" + masterid, individualizeInfo);
            }
            for (DynamicObject qualifiedInfo : needToIndividualize) {
                long srmSupplierId = qualifiedInfo.getLong("srmsupplier_id");
                long supplierId = qualifiedInfo.getLong("supplier.masterid");
                long createOrgId = qualifiedInfo.getLong("createorg_id");
                Set<Long> orgSet = needToCreateData.get(srmSupplierId);
                if (orgSet != null && orgSet.contains(createOrgId)) {
                    DynamicObject bdSupplier = individualizeMap.get(makeKey(String.valueOf(createOrgId), String.valueOf(supplierId)));
                    if (bdSupplier != null) {
                        bdSupplier.set("supplier_status", supplierStatus); //设置供应商状态

                        setQualifyInfo(qualifiedInfo, bdSupplier, createOrgId);
                        coverTargetBill(qualifiedInfo, bdSupplier, srmMapping);
                        needToSync.add(qualifiedInfo);
                        needToSyncBdSupplier.add(bdSupplier);
                    }
                }
            }
        }
    }

    /**
     * Saves the qualification records after their bd supplier copies were saved. Only records
     * whose supplier_id is among the successfully saved copies are kept. Every record still adds a
     * supplier_id-to-srmsupplier_id entry, which lets buildResult report a failed copy against its
     * supplier-library record. The copy result is reported first, then the kept records are saved
     * and reported.
     */
    private void saveQualifyHouse(List<DynamicObject> qualifyHouses, SyncIndividualizeResult individualizeResult, DynamicObject[] bdSuppliers, OperationResult result) {
        Set<Long> bdSupplierIds = new HashSet<>(result.getSuccessPkIds().size());
        for (Object bdIndividualizeId : result.getSuccessPkIds()) {
            bdSupplierIds.add((Long) bdIndividualizeId);
        }

        List<DynamicObject> infos = new ArrayList<>(qualifyHouses.size());
        Map<Long, Long> bdSupplierToSrmSupplier = new HashMap<>(qualifyHouses.size());
        for (DynamicObject qualifyHouse : qualifyHouses) {
            long supplierId = qualifyHouse.getLong("supplier_id");
            if (bdSupplierIds.contains(supplierId)) {
                infos.add(qualifyHouse);
            }
            bdSupplierToSrmSupplier.put(supplierId, qualifyHouse.getLong("srmsupplier_id"));
        }
        buildResult(result, individualizeResult, bdSuppliers, bdSupplierToSrmSupplier);
        DynamicObject[] qualifyHouseSet = infos.toArray(new DynamicObject[0]);
        OperateOption option = createOption();
        OperationResult saveResult = OperationServiceHelper.executeOperate("save", "srm_supplier_qualifyhouse", qualifyHouseSet, option);
        buildResult(saveResult, individualizeResult, qualifyHouseSet, null);
    }


    /**
     * 构建结果信息
     *
     * @param saveResult            结果信息
     * @param individualizeResult   构建结果数据
     * @param qualifyHouseSet       准入信息
     * @param bdSupplierToSrmSupplier 非SRM供应商库数据时需要传入
     */
    private void buildResult(OperationResult saveResult, SyncIndividualizeResult individualizeResult,
                             DynamicObject[] qualifyHouseSet, Map<Long, Long> bdSupplierToSrmSupplier) {
        // A successful save changes nothing. Each error's data entity index points into
        // qualifyHouseSet, so the array must be the one passed to the save, in the same order.
        if (!saveResult.isSuccess() && individualizeResult != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(individualizeResult.getMessage());
            ValidateResultCollection validateResult = saveResult.getValidateResult();
            List<ValidateResult> validateErrors = validateResult.getValidateErrors();
            for (ValidateResult validateError : validateErrors) {
                List<OperateErrorInfo> allErrorInfo = validateError.getAllErrorInfo();
                // error is shared by all infos of one validate result, so the n-th failure entry
                // carries the first n messages joined; messages "A" then "B" report "A" and then
                // "AB".
                StringBuilder error = new StringBuilder();
                for (OperateErrorInfo errorInfo : allErrorInfo) {
                    int dataEntityIndex = errorInfo.getDataEntityIndex();
                    DynamicObject failInfo = qualifyHouseSet[dataEntityIndex];
                    //如果有多条错误信息需要循环添加
                    error.append(errorInfo.getMessage());
                    if (bdSupplierToSrmSupplier == null) {
                        individualizeResult.buildFailData(failInfo.getLong("srmsupplier_id"), failInfo.getLong("createorg_id"), error.toString());
                    } else {
                        // With a map, the failed entity is a bd supplier copy: its id is mapped
                        // back to the supplier-library id, and copies without an entry are not
                        // reported.
                        Long srmSupplierId = bdSupplierToSrmSupplier.get(failInfo.getLong("id"));
                        if (srmSupplierId != null) {
                            individualizeResult.buildFailData(srmSupplierId, failInfo.getLong("createorg_id"), error.toString());
                        }
                    }
                }
            }
            // The per-record errors go only into the fail data; the overall message is rebuilt
            // from its prior text, and success is set to false.
            individualizeResult.setMessage(sb.toString());
            individualizeResult.setSuccess(false);
        }
    }

    /**
     * Points a qualification record at a bd supplier copy. supplier and supplier_id refer to the
     * copy, createorg and useorg take the copy's creating org, createorg_id takes the given org
     * id, and status becomes "C". ctrlstrategy is copied from the copy only when the record's own
     * value is blank.
     */
    private void setQualifyInfo(DynamicObject qualifiedInfo, DynamicObject bdSupplier, Long orgId) {
        qualifiedInfo.set("supplier", bdSupplier);
        qualifiedInfo.set("supplier_id", bdSupplier.getPkValue());
        qualifiedInfo.set("createorg", bdSupplier.get("createorg"));
        qualifiedInfo.set("createorg_id", orgId);
        qualifiedInfo.set("useorg",bdSupplier.get("createorg"));
        qualifiedInfo.set("status", "C");
        String ctrlstrategy = qualifiedInfo.getString("ctrlstrategy");
        if (StringUtils.isBlank(ctrlstrategy)) {
            qualifiedInfo.set("ctrlstrategy", bdSupplier.getString("ctrlstrategy"));
        }
    }

}
