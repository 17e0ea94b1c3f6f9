/*
 * Imports master-data suppliers into the srm_supplier library and then generates their
 * qualification data; their ids arrive in the task map under "bdsupplierids". It reads the
 * bd_supplier rows, the existing srm_supplier rows and the existing srm_supplier_qualifyhouse
 * rows, then pushes through a BOTP conversion only the suppliers not yet in srm_supplier. It
 * stamps the audit date and auditor on the records that conversion creates. It then re-reads
 * srm_supplier, works out for each record the orgs that still lack qualification data, and
 * dispatches srmSupplierToQualified in batches of 20, reporting progress as it goes. The pre-push
 * maps must be built before the push, because the push changes what srm_supplier holds.
 */
package kd.scm.srm.common.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.srm.common.SrmApproveUtil;

/**
 * 主数据供应商同步到供应商库并生成全生命周期数据
 */
public class SrmSynSupplierAndQualifyTask extends AbstractTask
{
    private static Log log = LogFactory.getLog(SrmSynSupplierAndQualifyTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // This is an unchecked cast, so the map entry must hold a List of Long ids; the same list
        // feeds every "in" filter below.
        List<Long> supplierPkIds = (List<Long>)map.get("bdsupplierids");
        synSupAndQualify(supplierPkIds);
    }

    private void synSupAndQualify(List<Long> supplierPkIds) {
        feedbackProgress(0, ResManager.loadKDString("已经进入导入供应商执行环节，开始执行任务。","SrmSynSupplierAndQualifyTask_0","scm-srm-common"), null);
        // 1.查询所有主数据供应商
        DynamicObjectCollection bd_suppliers = QueryServiceHelper.query("bd_supplier",
                "id,name,createorg", new QFilter[] {new QFilter("id", "in", supplierPkIds)});
        // 2.查询供应商库所有正式供应商
        DynamicObjectCollection srm_suppliers = QueryServiceHelper.query("srm_supplier",
                "id,name,createorg,supplier", new QFilter[] {new QFilter("supplier.id", "in", supplierPkIds)});
        // 3.查询所有资质表
        DynamicObjectCollection srm_supplier_qualifyhouses = QueryServiceHelper.query("srm_supplier_qualifyhouse",
                "id,name,createorg,supplier,supplier.masterid", new QFilter[] {new QFilter("supplier.masterid", "in", supplierPkIds)});
        // 主数据供应商存在供应商Id
        Set<Long> srmSupplierExistIds= new HashSet<Long>(16);
        // 已经存在的契约中组织、供应商得映射关系
        Map<Long, List<Long>> srmSupplierQualifyExistOrgIdsMap = new HashMap<Long, List<Long>>(16);
        // Collects master ids that already have a srm_supplier record; only ids missing from this
        // set are pushed, so a rerun does not create duplicates.
        for (DynamicObject srm_supplier : srm_suppliers) {
            long supplierId = srm_supplier.getLong("supplier");
            srmSupplierExistIds.add(supplierId);
        }
        // Groups the create orgs of existing qualification rows by master supplier id. An org may
        // appear more than once, which the later removeAll handles because it drops every
        // occurrence.
        for (DynamicObject srm_supplier_qualifyhouse : srm_supplier_qualifyhouses) {
            long supplierId = srm_supplier_qualifyhouse.getLong("supplier.masterid");
            long createorgId = srm_supplier_qualifyhouse.getLong("createorg");
            List<Long> orgList = srmSupplierQualifyExistOrgIdsMap.get(supplierId);
            if(orgList == null) {
                orgList = new ArrayList<Long>(10);
            }
            orgList.add(createorgId);
            srmSupplierQualifyExistOrgIdsMap.put(supplierId, orgList);
        }
        // 构建主数据组织下的供应商Id映射关系
        Map<Long, List<Long>> bdOrgMap = new HashMap<Long, List<Long>>(16);
        // Groups the requested master suppliers by create org, so the assignment query runs once
        // per org rather than once per supplier.
        for (DynamicObject bd_supplier : bd_suppliers) {
            long createorg = bd_supplier.getLong("createorg");
            long id = bd_supplier.getLong("id");
            List<Long> dataIds = bdOrgMap.get(createorg);
            if(dataIds == null) {
                dataIds = new ArrayList<Long>(10);
            }
            dataIds.add(id);
            bdOrgMap.put(createorg, dataIds);
        }
        log.info("SrmSynSupplierAndQualifyTask@@srmSupplierExistIds:" + srmSupplierExistIds
            + "@@srmSupplierQualifyExistOrgIdsMap" + srmSupplierQualifyExistOrgIdsMap
            + "@@bdOrgMap" + bdOrgMap);
        List<Long> pushSrmSupplierIdsList = new ArrayList<Long>(10);
        // 构建主数据供应商下推到契约中的组织关系
        Map<Long, List<Long>> pushBdsupplierToSrmSupplierQualifyIdsMap = new HashMap<Long, List<Long>>(16);
        for (Map.Entry<Long, List<Long>> entry : bdOrgMap.entrySet()) {
            Long createorg = entry.getKey();
            List<Long> dataIds = entry.getValue();
            // 当存在服务商隔离的情况下。主数据供应商本身属于某一组织，主数据的组织和主数据下推到供应商库中得数据不一定相同，取决于主数据必分配策略
            Map<Long, List<Long>> bdSupplierAssignMap = assignQueryByData(dataIds, createorg);
            log.info("SrmSynSupplierAndQualifyTask@@bdSupplierAssignMap:" + bdSupplierAssignMap
                + "@@dataIds:" + dataIds + "@@createorg:" + createorg);
            for(Long dataid: dataIds) {
                // 主数据下推供应商时，供应商库中未存在的供应商加入到下推列列表中。
                if(!srmSupplierExistIds.contains(dataid)) {
                    pushSrmSupplierIdsList.add(dataid);
                }
                // 创建契约时=供应商必分配+主数据下推供应商库中有具体供应商所在组织
                List<Long> assignOrgIds = bdSupplierAssignMap.get(dataid);
                if(assignOrgIds == null) {
                    assignOrgIds = new ArrayList<Long>(10);
                }
                // The list taken from the response map is changed in place. For example, supplier
                // 7 created in org 100 and assigned to [200, 300], with qualification data already
                // in org 200, ends up as [200, 300, 100] minus [200] = [300, 100].
                assignOrgIds.add(createorg);
                List<Long> srmSupplierQualifyExistOrgIds = srmSupplierQualifyExistOrgIdsMap.get(dataid);
                // 去除已经存在的契约和组织的实体关系
                if(srmSupplierQualifyExistOrgIds != null) {
                    assignOrgIds.removeAll(srmSupplierQualifyExistOrgIds);
                }
                // Every requested supplier gets an entry here, even one already in srm_supplier,
                // so existing suppliers can still get qualification data for new orgs.
                pushBdsupplierToSrmSupplierQualifyIdsMap.put(dataid, assignOrgIds);
            }
        }
        feedbackProgress(5, ResManager.loadKDString("已经完成导入供应商取数，正在执行任务。","SrmSynSupplierAndQualifyTask_1","scm-srm-common"), null);
        if(!pushSrmSupplierIdsList.isEmpty()) {
            // 下推主数据供应商
            pushbdSupplier(pushSrmSupplierIdsList);
        }
        feedbackProgress(5, ResManager.loadKDString("已经完成主数据供应商下推供应商库，正在执行任务。","SrmSynSupplierAndQualifyTask_2","scm-srm-common"), null);
        Map<Long, Set<Long>> pushSrmSupplierQualifyIdsMap = new HashMap<Long, Set<Long>>(16);
        // Queried again after the push so that the records it created are included. If the push
        // failed, those suppliers are simply absent here and get no qualification data.
        DynamicObjectCollection srm_suppliers_afterpush = QueryServiceHelper.query("srm_supplier",
                "id,name,createorg,supplier", new QFilter[] {new QFilter("supplier.id", "in", supplierPkIds)});
        for (DynamicObject srm_supplier_afterpush : srm_suppliers_afterpush) {
            long srmSupplierId = srm_supplier_afterpush.getLong("id");
            long bdSupplierId = srm_supplier_afterpush.getLong("supplier");
            List<Long> assignOrgIds = pushBdsupplierToSrmSupplierQualifyIdsMap.get(bdSupplierId);
            // Suppliers whose org list ended up empty are left out. The HashSet drops duplicate
            // org ids, such as a create org that was also in the assignment list.
            if(assignOrgIds != null && !assignOrgIds.isEmpty()) {
                Set<Long> assignOrgIdsSet = new HashSet<Long>(16);
                assignOrgIdsSet.addAll(assignOrgIds);
                pushSrmSupplierQualifyIdsMap.put(srmSupplierId, assignOrgIdsSet);
            }
        }
        // Shared parameters are sent unchanged with every batch; they flag the call as a supplier
        // sync and give the formal supplier status id.
        Map<String, Object> param = new HashMap<String, Object>(16);
        param.put("suppliersyninit", "true");
        // 供应商状态Id
        param.put("supplierStatusId", BillAssistConstant.SUPPLIER_STATUS_FORMAL);
        feedbackProgress(10, ResManager.loadKDString("准备执行生成全生命周期数据，正在执行任务。","SrmSynSupplierAndQualifyTask_3","scm-srm-common"), null);
        log.info("SrmSynSupplierAndQualifyTask@@pushSrmSupplierQualifyIdsMap:" + pushSrmSupplierQualifyIdsMap
                + "@@param" + param);
        if(!pushSrmSupplierQualifyIdsMap.isEmpty()) {
            List<Map<Long, Set<Long>>> maps = splitMap(pushSrmSupplierQualifyIdsMap, 20);
            // The map is non-empty here, so splitMap returns at least one batch and the division
            // cannot be by zero. For 45 records the batches are 20, 20 and 5, step is 90/3 = 30,
            // and progress goes 40, 70, 100.
            int step = 90/maps.size();
            // With more than 90 batches the division gives 0, so step is forced to 1 to keep
            // progress moving, and the reported progress stops at 100.
            step = (step==0?1:step);
            int i = 0;
            for (Map<Long, Set<Long>> map : maps) {
                i++;
                // Each batch is sent as one srmSupplierToQualified call, mapping srm_supplier id
                // to the org ids that still need qualification data; the batches run one after
                // another.
                DispatchServiceHelper.invokeBizService("scm", "srm", "SrmQualifiedService",
                        "srmSupplierToQualified", new Object[] {map, param, true});
                feedbackProgress(Math.min(100, 10 + step*i), ResManager.loadKDString("正在执行生成全生命周期数据，正在执行任务。","SrmSynSupplierAndQualifyTask_4","scm-srm-common"), null);
            }
        }
    }

    /**
     * 分割对象为小分页
     */
    private <K, V> List<Map<K, V>> splitMap(Map<K, V> originalMap, int size) {
        List<Map<K, V>> maps = new ArrayList<Map<K, V>>(32);
        // Keys are copied into a list so they can be indexed, and their order follows the source
        // map's key set.
        List<K> keys = new ArrayList<>(originalMap.keySet());
        // Steps through the keys in strides of size, and the last batch holds the remainder. So 45
        // keys with size 20 give sub-maps of 20, 20 and 5, and an empty map gives an empty list.
        for (int i = 0; i < keys.size(); i+=size) {
            Map<K, V> subMap = new HashMap<>();
            for (int j = i; j < i + size && j < keys.size(); j++) {
                K key = keys.get(j);
                subMap.put(key, originalMap.get(key));
            }
            maps.add(subMap);
        }
        return maps;
    }

    /**
     * 查询供应商已分配的组织
     */
    private Map<Long, List<Long>> assignQueryByData(List<Long> dataIds, Long orgId) {
        AssignQueryResponse assignQueryResponse = BaseDataServiceHelper.assignQueryByData(
                dataIds, "bd_supplier", orgId, "basedata");
        // Success and error details are only logged, not checked; the data map is returned
        // whatever isSuccess reports.
        boolean success = assignQueryResponse.isSuccess();
        String errorMsg = assignQueryResponse.getErrorMsg();
        Map<Long, String> errorMsgInfo = assignQueryResponse.getErrorMsgInfo();
        log.info("SrmSynSupplierAndQualifyTask@@success:" + success
                + "@@errorMsg:" + errorMsg + "@@errorMsgInfo:" + errorMsgInfo);
        Map<Long, List<Long>> data = assignQueryResponse.getData();
        return data;
    }

    /**
     * 下推主数据供应商到供应商库
     */
    private void pushbdSupplier(List<Long> supplierPkIds) {
        log.info("start pushbdSupplier supplierPkIds is:" + supplierPkIds.toString());
        String srcEntityKey = "bd_supplier";
        String targetEntityKey = "srm_supplier";
        // Sets up a BOTP push from bd_supplier to srm_supplier with a conversion report, so
        // per-bill failure messages are available when the push fails.
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(srcEntityKey);
        pushArgs.setTargetEntityNumber(targetEntityKey);
        pushArgs.setBuildConvReport(true);
        List<ListSelectedRow> selectedRowList = new ArrayList<>();

        // Each master id becomes one selected row keyed by its primary key, as if it had been
        // picked in a list.
        supplierPkIds.forEach(row -> {
            ListSelectedRow listSelectedRow = new ListSelectedRow();
            listSelectedRow.setPrimaryKeyValue(row);
            selectedRowList.add(listSelectedRow);
        });
        pushArgs.setSelectedRows(selectedRowList);
        // pushAndSave both converts and saves the target records; on success their ids go to
        // saveResult for audit stamping.
        ConvertOperationResult result = ConvertServiceHelper.pushAndSave(pushArgs);
        if (result.isSuccess()) {
            Set<Object> targetBillIds = result.getTargetBillIds();
            saveResult(targetBillIds,"srm_supplier");
        } else {
            // Failures are concatenated from every bill report and only logged, so the task
            // carries on and the later requery simply finds fewer suppliers.
            StringBuilder message = new StringBuilder();
            result.getBillReports().forEach(row -> {
                message.append(row.getFailMessage());
            });
            log.info("正式供应商转注册供应商失败，错误信息是："+message);
        }
    }

    // 为下推生成的供应商创建供应商用户并授权，然后保存审核信息
    private void dealWithResult(ConvertOperationResult result) {
        Set<Object> targetBillIds = result.getTargetBillIds();
        DynamicObjectCollection srm_suppliers = QueryServiceHelper.query("srm_supplier",
                "id,linkman,phone,newphone,newemail", new QFilter[]{new QFilter("id", "in", targetBillIds)});
        Set<Long> needToSuperUserSupIds = new HashSet<>(16);
        for(DynamicObject row : srm_suppliers) {
            String linkman = row.getString("linkman");
            String phone = row.getString("phone");
            String newphone = row.getString("newphone");
            String newemail = row.getString("newemail");
            if(StringUtils.isEmpty(linkman)||(StringUtils.isEmpty(phone)&&StringUtils.isEmpty(newphone)&&StringUtils.isEmpty(newemail))) {
                continue;
            }
            needToSuperUserSupIds.add(row.getLong("id"));
        }
        QFilter qFilter = new QFilter("paramkey", "=", "autosupuser");
        qFilter.and("paramvalue", "=", "Y");
        boolean isAutoSupplierUser = QueryServiceHelper.exists("pur_updateparamconfig", qFilter.toArray());
        if(needToSuperUserSupIds.size() > 0 && isAutoSupplierUser) {
            for(Long supId:needToSuperUserSupIds) {
                Map<String, Object> resultMap = SrmApproveUtil.createSupplierUser(supId);
                if (!((boolean) resultMap.get("succed"))) {
                    log.error("supplier" + supId + "error" + resultMap.get("message").toString());
                    continue;
                }
                resultMap = SrmApproveUtil.getSupPerssion(supId);
                if (!((boolean) resultMap.get("succed"))) {
                    log.error("supplier" + supId + "authorerror" + resultMap.get("message").toString());
                }
            }
        }
        saveResult(targetBillIds,"srm_supplier");
    }

    /**
     * 设置审核日期和审核人并保存
     * @param targetBillIds
     */
    private void saveResult(Set<Object> targetBillIds, String targetBillName) {
        String select = "id,type,name,auditdate,auditor,org,createorg,useorg";
        // Reloads the full objects for the new ids, since the push result gives only ids.
        DynamicObject[] targetData = BusinessDataServiceHelper.load(targetBillName, select, new QFilter[]{new QFilter("id", "in", targetBillIds)});

        // One timestamp and the current user's id serve all records. The id string is parsed with
        // Long.valueOf, which throws NumberFormatException if it is not numeric.
        Date now = TimeServiceHelper.now();
        String userId = RequestContext.get().getUserId();
        for (DynamicObject supplier : targetData) {
            supplier.set("auditdate", now);
            supplier.set("auditor_id", Long.valueOf(userId));
            OperateOption option = OperateOption.create();
            option.setVariableValue("isStrict", "false");
            option.setVariableValue("ishasright", String.valueOf(true));
            SaveServiceHelper.save(targetData);
        }
    }

}
