/*
 * Applies an approved blacklist-enterprise bill to every supplier record that matches it, and
 * reverses part of that for an alert-removal bill. auditUpdateSup first cancels the base-data
 * assignments of the matching bd_supplier masters. It then disables or invalidates the matching
 * rows in bd_supplier, srm_supplier, the qualification house, the approval temp table and supplier
 * categories, and finally disables the related pur_supuser accounts. Four private filter builders
 * find the matches by OR-ing three tests: bill number against credit code, bill bdsupplier id
 * against master id, and bill name. Each builder uses the field paths of its own entity. No state
 * is kept between calls; each step loads and saves its own records, and two of them open a new
 * transaction.
 */
package kd.scm.srm.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.scm.common.util.ApiUtil;
import kd.scm.common.util.SrmCommonUtil;

/**
 * Holds only static helpers and no fields, so calls for different bills share nothing.
 */
public class BlackEnterpriseUtil {
    /**
     * 黑名单变更处理-- 审核状态 已生效
     * 
     * @param newDyo
     */
    public static void auditUpdateSup(DynamicObject[] newDyo) {
        // 取消分配
        BlackEnterpriseUtil.cancelAssign(newDyo);
        /**
         * 停用主数据供应商
         *      更新 bd_supplier.enable 为禁用
         * 更新主数据供应商状态
         *      更新 bd_supplier.supplier_status 为无效
         * 更新srm供应商启用状态
         * 更新srm供应商状态
         * 更新供应商资质库供应商状态
         * 更新供应库中供应商认证临时表状态
         * 更新品类关联供应商状态
         * 禁用 pur_supuser
         */
        BlackEnterpriseUtil.updateSysSupStatus(newDyo);
        // Each step reloads its records with its own filter and saves them on its own, so a later
        // step reads what an earlier one saved. This step saves in a new transaction.
        BlackEnterpriseUtil.updateSysSupSupplierStatus(newDyo);
        BlackEnterpriseUtil.updateSrmSupStatus(newDyo);
        BlackEnterpriseUtil.updateSrmSupSupplierStatus(newDyo);
        BlackEnterpriseUtil.updateSrmSupplierQualifyHouseStatus(newDyo);
        BlackEnterpriseUtil.updateSrmTempSupplierStatus(newDyo);
        BlackEnterpriseUtil.updateSrmCategorySupStatus(newDyo);
        // Unlike the earlier steps, this one matches only by credit code (the bill number), not by
        // name or master id.
        BlackEnterpriseUtil.disablePurUser(newDyo);
    }

    /**
     * 黑名单企业维护，审核生效 , 取消分配
     * 
     * @param srmBlackBill 黑名单企业维护
     */
    public static void cancelAssign(DynamicObject[] srmBlackBill) {
        // 取消分配主数据供应商
        QFilter bdSupplierQFilter = getBdSupplierQFilter(srmBlackBill);
        // masterid is loaded so getMasterBdSupplierQFilter can collect the master ids of the
        // matched suppliers.
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("bd_supplier",
            "id,number,societycreditcode,enable,ctrlstrategy,masterid",
            new QFilter[] {bdSupplierQFilter});
        // The masters of all loaded suppliers are queried, and each one's assignments are cancelled.
        QFilter masterBdSupplierQFilter = getMasterBdSupplierQFilter(supplierArr);
        // When no supplier was loaded or no master supplier is found, no assignment is cancelled.
        // The status updates in auditUpdateSup still run afterwards.
        if (masterBdSupplierQFilter == null) {
            return;
        }
        // createorg.id is read because each master's assignments are queried from the view of the
        // org that created it.
        DynamicObjectCollection masterSuppliers = QueryServiceHelper.query("bd_supplier",
            "id,number,createorg.id,societycreditcode,enable,masterid",
            new QFilter[] {masterBdSupplierQFilter});
        for (DynamicObject masterSupplier : masterSuppliers) {
            // A new set per master keeps one master's assigned orgs from being cancelled for
            // another.
            Set<Long> orgIds = new HashSet<>(16);
            long id = masterSupplier.getLong("id");
            long createorgId = masterSupplier.getLong("createorg.id");
            // The result is null when the response map has no entry for this id; the master is
            // then skipped and nothing is cancelled for it.
            List<Long> assignOrgList = assignQueryByData(id, createorgId);
            if (assignOrgList != null) {
                orgIds.addAll(assignOrgList);
                // Each master is cancelled through the overload below, so each cancellation runs
                // in its own new transaction.
                cancelAssign(id, orgIds);
            }
        }

    }

    /**
     * 拼装按各主数据供应商的 masterid 查询主档的过滤条件
     * 
     * @param bdSupplierArr 主数据供应商
     * @return 过滤条件，数组为空时返回 null
     */
    public static QFilter getMasterBdSupplierQFilter(DynamicObject[] bdSupplierArr) {
        // An empty array returns null, which cancelAssign reads as nothing to cancel. A set
        // removes duplicates, so two suppliers that both have masterid 100 give the filter id in
        // {100}.
        if (bdSupplierArr.length < 1) {
            return null;
        }
        Set<Long> masterIds = new HashSet<>(bdSupplierArr.length);
        for (DynamicObject bdSupplier : bdSupplierArr) {
            masterIds.add(bdSupplier.getLong("masterid"));
        }
        QFilter bdSupplierQFilter = new QFilter("id", "in", masterIds);
        return bdSupplierQFilter;
    }

    /**
     * 取消分配
     * 
     * @param dataId
     * @param orgIds
     */
    public static void cancelAssign(Long dataId, Set<Long> orgIds) {
        // requiresNew runs the cancellation in a new transaction, apart from the caller's.
        // try-with-resources closes it when the block ends.
        try (TXHandle h = TX.requiresNew()) {
            // The service takes a set of ids, so the single id is wrapped in one.
            Set<Long> dataIds = new HashSet<>(16);
            dataIds.add(dataId);
            BaseDataServiceHelper.cancelAssign("bd_supplier", dataIds, orgIds);
        }
    }

    /**
     * Asks the base-data service which orgs the supplier dataId is assigned to, as seen from
     * orgId, with "sys" as the last argument. Returns the list stored under dataId in the response
     * data, or null when there is none.
     */
    public static List<Long> assignQueryByData(Long dataId, Long orgId) {
        List<Long> dataIds = new ArrayList<>();
        dataIds.add(dataId);
        AssignQueryResponse assignQueryResponse =
            BaseDataServiceHelper.assignQueryByData(dataIds, "bd_supplier", orgId, "sys");
        Map<Long, List<Long>> data = assignQueryResponse.getData();
        return data.get(dataId);
    }

    /**
     * 预警移除处理-- 审核状态 已生效
     * 
     * @param newDyo
     */
    public static void alertUpdateSup(DynamicObject[] newDyo) {
        /**
         * 更新srm供应商启用状态
         *      更新 srm_supplier.enable 为启用
         * 更新主数据供应商启用状态
         *      更新 bd_supplier.enable 为启用
         */
        BlackEnterpriseUtil.alertupdateSrmSupStatus(newDyo);
        // srm_supplier is re-enabled before bd_supplier; each call loads and saves on its own.
        BlackEnterpriseUtil.alertupdateSysSupStatus(newDyo);
    }

    /**
     * 按企业信用代码找到srm供应商的商务伙伴，禁用其供应商用户（pur_supuser）
     *
     * @param newDyo
     */
    public static void disablePurUser(DynamicObject[] newDyo) {
        // The bill number is used as the credit code to match srm_supplier rows.
        Set<String> numberSet = new HashSet<>(newDyo.length);
        for (DynamicObject dyn : newDyo) {
            numberSet.add(dyn.getString("number"));
        }
        Set<Long> bizpartnerIdSet = new HashSet<>(16);
        // Only bizpartner is read, because supplier users are found through their business
        // partner, not through the supplier itself.
        DynamicObjectCollection srm_suppliers = QueryServiceHelper.query("srm_supplier",
            "bizpartner",new QFilter[] {new QFilter("societycreditcode", "in", numberSet)});
        for (DynamicObject supplier : srm_suppliers) {
            long bizpartner = supplier.getLong("bizpartner");
            bizpartnerIdSet.add(bizpartner);
        }
        // loadFromCache returns a map keyed by primary key. Its values become the array that the
        // disable operation acts on, with no extra options.
        Map<Object ,DynamicObject> pur_supusers = BusinessDataServiceHelper.loadFromCache("pur_supuser", new QFilter[] {new QFilter("bizpartner", "in", bizpartnerIdSet)});
        OperationServiceHelper.executeOperate("disable", "pur_supuser", pur_supusers.values().toArray(new DynamicObject[pur_supusers.size()]), null);
    }

    /**
     * 更新主数据供应商启用状态
     *      更新 bd_supplier.enable 为启用
     * 
     * @param newDyo
     */
    public static void alertupdateSysSupStatus(DynamicObject[] newDyo) {
        // Alert bills carry an srm_supplier reference. The id of its master-data supplier, as a
        // string, is matched against bd_supplier.id.
        Set<String> supplierIdSet = new HashSet<>(newDyo.length);
        for (DynamicObject dyn : newDyo) {
            // Each bill must carry a supplier reference, because the cast value is read without a
            // null check.
            supplierIdSet.add(((DynamicObject)dyn.get("supplier")).getString("supplier.id"));
        }
        QFilter prodfilter = new QFilter("id", "in", supplierIdSet);
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("bd_supplier",
            "id,number,societycreditcode,enable,ctrlstrategy",
            new QFilter[] {prodfilter});
        // When no bd_supplier matches, nothing is saved.
        if (supplierArr.length <= 0) {
            return;
        }
        for (DynamicObject supplier : supplierArr) {
            // enable is set to 1 on each loaded row, and all rows are saved in one call.
            supplier.set("enable", 1);
        }
        SaveServiceHelper.save(supplierArr);
    }

    /**
     * 更新srm供应商启用状态
     *      更新 srm_supplier.enable 为启用
     * 
     * @param newDyo
     */
    public static void alertupdateSrmSupStatus(DynamicObject[] newDyo) {
        Set<String> supplierIdSet = new HashSet<>(newDyo.length);
        for (DynamicObject dyn : newDyo) {
            // Here the srm_supplier's own id is matched, unlike alertupdateSysSupStatus, which
            // matches the id of its master-data supplier.
            supplierIdSet.add(((DynamicObject)dyn.get("supplier")).getString("id"));
        }
        QFilter prodfilter = new QFilter("id", "in", supplierIdSet);
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("srm_supplier",
            "id,number,enable",
            new QFilter[] {prodfilter});
        if (supplierArr.length <= 0) {
            return;
        }
        for (DynamicObject supplier : supplierArr) {
            supplier.set("enable", 1);
        }
        SaveServiceHelper.save(supplierArr);
    }

    /**
     * 更新SRM品类关联供应商状态
     * 1、更新品类关联供应商状态 无 生效中的供应商品类
     *
     * @param newDyo  审核通过的黑名单企业维护
     */
    public static void updateSrmCategorySupStatus(DynamicObject[] newDyo) {
        // The filter uses supplier.* paths because srm_supcategory reaches the supplier through
        // its supplier field. The same filter is used for srm_supapprovetemp.
        QFilter srmSupplierTempAndCategoryQFilter = getSrmSupplierTempAndCategoryQFilter(newDyo);
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("srm_supcategory",
                "id,number,auditstatus,supplier_id,org_id,category_id,modifier_id,issourcelist,modifytime,categorytype,material,material_id,sourcelistentryid,effectdate,expirydate",
                new QFilter[]{srmSupplierTempAndCategoryQFilter});
        if (supplierArr.length <= 0) {
            return;
        }
        for (DynamicObject supplier : supplierArr) {
            // Every matched category row gets auditstatus 4, and modifytime is set to the server's
            // current time.
            supplier.set("auditstatus", 4);
            supplier.set("modifytime", TimeServiceHelper.now());
        }
        // The rows are saved through SrmCommonUtil.saveDynamicObject with the entity name, not
        // through SaveServiceHelper.
        SrmCommonUtil.saveDynamicObject("srm_supcategory", supplierArr);
    }

    /**
     * 更新srm供应商启用状态
     * <br/>
     * 更新 srm_supplier.enable 为禁用
     *
     * @param newDyo 审核通过的黑名单企业维护
     */
    public static void updateSrmSupStatus(DynamicObject[] newDyo) {
        // The srm_supplier filter tests supplier.masterid, because srm_supplier reaches
        // bd_supplier through its supplier field.
        QFilter srmSupplierQFilter = getSrmSupplierQFilter(newDyo);
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("srm_supplier",
            "id,number,societycreditcode,enable",
            new QFilter[] {srmSupplierQFilter});
        if (supplierArr.length <= 0) {
            return;
        }
        for (DynamicObject supplier : supplierArr) {
            // enable is set to 0 on each matched srm_supplier, the reverse of the 1 written by
            // alertupdateSrmSupStatus.
            supplier.set("enable", 0);
        }
        SaveServiceHelper.save(supplierArr);
    }

    /**
     * 更新srm供应商状态
     * <br/>
     * 更新 srm_supplier.supplier_status 为无效
     *
     * @param newDyo 审核通过的黑名单企业维护
     */
    public static void updateSrmSupSupplierStatus(DynamicObject[] newDyo) {

        // The filter is the same as in updateSrmSupStatus, but rows are reloaded with
        // supplier_status and saved in a second, separate call.
        QFilter srmSupplierQFilter = getSrmSupplierQFilter(newDyo);
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("srm_supplier",
            "id,number,societycreditcode,enable,supplier_status",
            new QFilter[] {srmSupplierQFilter});
        if (supplierArr.length <= 0) {
            return;
        }
        for (DynamicObject supplier : supplierArr) {
            supplier.set("supplier_status", SupplierLifeCycleConstant.SUPSTATUS_INVALID);
        }
        SaveServiceHelper.save(supplierArr);
    }

    /**
     * 更新供应商资质库供应商状态
     * <br/>
     * 更新 srm_supplier_qualifyhouse.supplier_status 为无效
     *
     * @param newDyo 审核通过的黑名单企业维护
     */
    public static void updateSrmSupplierQualifyHouseStatus(DynamicObject[] newDyo) {
        // Credit code and name are read through srmsupplier, while master id is read through
        // supplier.masterid.
        QFilter srmSupplierQualifyHouseFilter = getSrmSupplierQualifyHouseFilter(newDyo);
        DynamicObject[] supplierQualifyHouseArr = BusinessDataServiceHelper.load("srm_supplier_qualifyhouse",
                "id,number,enable,supplier_status", new QFilter[]{srmSupplierQualifyHouseFilter});
        if (supplierQualifyHouseArr.length <= 0) {
            return;
        }
        for (DynamicObject supplierQualifyHouse : supplierQualifyHouseArr) {
            supplierQualifyHouse.set("supplier_status", SupplierLifeCycleConstant.SUPSTATUS_INVALID);
        }
        SaveServiceHelper.save(supplierQualifyHouseArr);
    }

    /**
     * 更新供应库中供应商认证临时表状态
     * <br/>
     * 更新 srm_supapprovetemp.tempstatus 为 C，remaindate 为 0
     *
     * @param newDyo 审核通过的黑名单企业维护
     */
    public static void updateSrmTempSupplierStatus(DynamicObject[] newDyo) {
        QFilter srmSupplierTempAndCategoryQFilter = getSrmSupplierTempAndCategoryQFilter(newDyo);
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("srm_supapprovetemp",
                "id,tempstatus,remaindate", new QFilter[]{srmSupplierTempAndCategoryQFilter});
        if (supplierArr.length <= 0) {
            return;
        }
        for (DynamicObject supplier : supplierArr) {
            // tempstatus "C" and remaindate 0 are written to each matched row; when none match,
            // nothing is saved.
            supplier.set("tempstatus", "C");
            supplier.set("remaindate", 0);
        }
        SaveServiceHelper.save(supplierArr);
    }

    /**
     * 启用srm供应商状态
     * <br/>
     * 更新 srm_supplier.enable 为启用
     *
     * @param newDyo 审核通过的黑名单企业维护
     */
    public static void enableSrmSupStatus(DynamicObject[] newDyo) {
        // Matches only by credit code (the bill number); the name and master-id tests of
        // getSrmSupplierQFilter are not applied here.
        Set<String> numberSet = new HashSet<>(newDyo.length);
        for (DynamicObject dyn : newDyo) {
            numberSet.add(dyn.getString("number"));
        }
        QFilter prodfilter = new QFilter("societycreditcode", "in", numberSet);
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("srm_supplier",
            "id,number,societycreditcode,enable",
            new QFilter[] {prodfilter});
        if (supplierArr.length <= 0) {
            return;
        }
        for (DynamicObject supplier : supplierArr) {
            supplier.set("enable", 1);
        }
        SaveServiceHelper.save(supplierArr);
    }

    /**
     * 更新主数据供应商状态
     * <br/>
     * 更新 bd_supplier.enable 为禁用
     *
     * @param newDyo 异动申请单
     */
    public static void updateSysSupStatus(DynamicObject[] newDyo) {
        // Uses the same bd_supplier filter as cancelAssign, so the same suppliers whose
        // assignments were cancelled are found here.
        QFilter bdSupplierQFilter = getBdSupplierQFilter(newDyo);
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("bd_supplier",
            "id,number,societycreditcode,enable,ctrlstrategy",
            new QFilter[] {bdSupplierQFilter});
        if (supplierArr.length <= 0) {
            return;
        }
        // Only the ids are collected, and they are handed to SrmApproveUtil.updateSupplierStatus
        // with false. The list starts at size 1 and grows as needed.
        List<Long> bdSupIds = new ArrayList<>(1);
        for (DynamicObject dynamicObject : supplierArr) {
            bdSupIds.add(dynamicObject.getLong("id"));
        }
        SrmApproveUtil.updateSupplierStatus(bdSupIds, false);
    }

    /**
     * 更新主数据供应商状态（bd_supplier.supplier_status），在新事务中保存
     * <p>
     * 更新bd_supplier.supplier_status为无效状态 SupplierLifeCycleConstant.SUPSTATUS_INVALID
     *
     * @param newDyo 异动申请单
     *
     **/
    public static void updateSysSupSupplierStatus(DynamicObject[] newDyo) {
        QFilter bdSupplierQFilter = getBdSupplierQFilter(newDyo);
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("bd_supplier",
                "id,number,societycreditcode,enable,ctrlstrategy,supplier_status",
                new QFilter[]{bdSupplierQFilter});
        if (supplierArr.length <= 0) {
            return;
        }
        // The status change is saved in a new transaction, apart from the caller's, and closed
        // when the block ends.
        try (TXHandle h = TX.requiresNew()) {
            for (DynamicObject supplier : supplierArr) {
                supplier.set("supplier_status", SupplierLifeCycleConstant.SUPSTATUS_INVALID);
            }
            SaveServiceHelper.save(supplierArr);
        }
    }

    /**
     * Builds the bd_supplier filter: credit code in the bill numbers, or masterid in the non-zero
     * bdsupplier ids, or name in the bill names. Example: bills (N1, name M1, bdsupplier 500) and
     * (N2, name M2, bdsupplier 0) give societycreditcode in {N1,N2} or masterid in {500} or name
     * in {M1,M2}.
     */
    private static QFilter getBdSupplierQFilter(DynamicObject[] srmBlackBill) {
        Set<String> numberSet = new HashSet<>(16);
        Set<String> nameSet = new HashSet<>(16);
        Set<Long> bdSupplierIdSet = new HashSet<>(16);
        for (DynamicObject dyn : srmBlackBill) {
            numberSet.add(dyn.getString("number"));
            nameSet.add(dyn.getString("name"));
            long bdSupplierId = dyn.getLong("bdsupplier.id");
            // A bill with no bdsupplier reads 0 here, so it is left out and the master-id test
            // gets only real ids.
            if (bdSupplierId != 0) {
                bdSupplierIdSet.add(bdSupplierId);
            }
        }
        QFilter bdSupplierQFilter = new QFilter("societycreditcode", "in", numberSet);
        bdSupplierQFilter.or("masterid", "in", bdSupplierIdSet);
        bdSupplierQFilter.or("name", "in", nameSet);
        return bdSupplierQFilter;
    }

    /**
     * Same three tests as getBdSupplierQFilter, but master id is reached through supplier.masterid
     * because the filter targets srm_supplier.
     */
    private static QFilter getSrmSupplierQFilter(DynamicObject[] srmBlackBill) {
        Set<String> numberSet = new HashSet<>(16);
        Set<String> nameSet = new HashSet<>(16);
        Set<Long> bdSupplierIdSet = new HashSet<>(16);
        for (DynamicObject dyn : srmBlackBill) {
            numberSet.add(dyn.getString("number"));
            nameSet.add(dyn.getString("name"));
            long bdSupplierId = dyn.getLong("bdsupplier.id");
            if (bdSupplierId != 0) {
                bdSupplierIdSet.add(bdSupplierId);
            }
        }
        QFilter srmSupplierQFilter = new QFilter("societycreditcode", "in", numberSet);
        srmSupplierQFilter.or("supplier.masterid", "in", bdSupplierIdSet);
        srmSupplierQFilter.or("name", "in", nameSet);
        return srmSupplierQFilter;
    }

    /**
     * 获取供应商资质库过滤过滤器
     * @param srmBlackBill 审核通过的黑名单企业维护
     * @return 供应商资质库过滤过滤器
     */
    private static QFilter getSrmSupplierQualifyHouseFilter(DynamicObject[] srmBlackBill) {
        Set<String> numberSet = new HashSet<>(16);
        Set<String> nameSet = new HashSet<>(16);
        Set<Long> bdSupplierIdSet = new HashSet<>(16);
        for (DynamicObject dyn : srmBlackBill) {
            numberSet.add(dyn.getString("number"));
            nameSet.add(dyn.getString("name"));
            long bdSupplierId = dyn.getLong("bdsupplier.id");
            if (bdSupplierId != 0) {
                bdSupplierIdSet.add(bdSupplierId);
            }
        }
        // Credit code and name come from the linked srmsupplier; master id comes through
        // supplier.masterid.
        QFilter srmSupplierQFilter = new QFilter("srmsupplier.societycreditcode", "in", numberSet);
        srmSupplierQFilter.or("supplier.masterid", "in", bdSupplierIdSet);
        srmSupplierQFilter.or("srmsupplier.name", "in", nameSet);
        return srmSupplierQFilter;
    }

    /**
     * Targets srm_supapprovetemp and srm_supcategory, whose supplier field points to srm_supplier.
     * Master id therefore needs the two-step path supplier.supplier.masterid.
     */
    private static QFilter getSrmSupplierTempAndCategoryQFilter(DynamicObject[] srmBlackBill) {
        Set<String> numberSet = new HashSet<>(16);
        Set<String> nameSet = new HashSet<>(16);
        Set<Long> bdSupplierIdSet = new HashSet<>(16);
        for (DynamicObject dyn : srmBlackBill) {
            numberSet.add(dyn.getString("number"));
            nameSet.add(dyn.getString("name"));
            long bdSupplierId = dyn.getLong("bdsupplier.id");
            if (bdSupplierId != 0) {
                bdSupplierIdSet.add(bdSupplierId);
            }
        }
        QFilter srmSupplierTempAndCategoryQFilter = new QFilter("supplier.societycreditcode", "in", numberSet);
        srmSupplierTempAndCategoryQFilter.or("supplier.supplier.masterid", "in", bdSupplierIdSet);
        srmSupplierTempAndCategoryQFilter.or("supplier.name", "in", nameSet);
        return srmSupplierTempAndCategoryQFilter;
    }

    /**
     * Sends the bill numbers, under cardnumber, with operate "blacklist", wrapped in data, plus
     * code "200", to ApiUtil.srmSupplierOperateEasSupplier. auditUpdateSup does not call it, so
     * callers invoke it separately.
     */
    public static void updateEASSupStatus(DynamicObject[] newDyo) {
        Set<String> numberSet = new HashSet<>(newDyo.length);
        for (DynamicObject dyn : newDyo) {
            numberSet.add(dyn.getString("number"));
        }
        Map<String, Object> billInfoMap = new HashMap<>();
        Map<String, Object> param = new HashMap<>();
        billInfoMap.put("cardnumber", numberSet);
        billInfoMap.put("operate", "blacklist");
        param.put("data", billInfoMap);
        param.put("code", "200");
        // The call returns nothing here, so this method gives no result to its caller.
        ApiUtil.srmSupplierOperateEasSupplier(param);
    }
}
