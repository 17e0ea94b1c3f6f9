/*
 * Keeps a supplier's category library records (entity srm_supcategory) in step with bills. It
 * looks up one library record by supplier, purchase org, category or material. It creates or
 * updates records when a category-entry or change bill is processed, marks records as exited when
 * a supplier leaves, and sets per-row editability on a bill form. addToCategoryLib drives the
 * write path: it loads the bill, collects entry rows into a map keyed by categoryId_materialId,
 * lets updateCateGoryRow adjust matching library rows and remove some keys, and then builds new
 * records for the remaining keys through setMaterialCategoryLib, which delegates the base fields
 * to setCategoryLibValue. Write methods return a map holding succed and message, which is replaced
 * by the save result whenever a save happens.
 */
package kd.scm.srm.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ORMUtil;
import kd.scm.common.enums.SrmCategoryEnum;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.util.ParamUtil;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * Every member is static and no per-call state is kept between calls.
 */
@SdkDeprecated
public class SrmCategoryLibUtil {

    private static Log log = LogFactory.getLog(SrmCategoryLibUtil.class);

    /**
     * 根据物品品类值相同原则，判断该供应商是否存在品类
     *
     * @param supplierId
     *            供应商主键
     * @param orgId
     *            采购组织主键
     * @param categoryId
     *            物品品类主键
     * @return
     */
    public static DynamicObject getSupplierCategory(long supplierId, long orgId, long categoryId, long materielId,
        String type) {
        // The org, category and material conditions each start as a null field name with value 0,
        // and are filled in only when the matching switch is on or the argument is given.
        DynamicObject categoryObj = null;
        String orgField = null;
        long orgValue = 0L;
        String categoryField = null;
        long categoryValue = 0L;
        String materialField = null;
        long materialValue = 0L;
        // The SRM switches are read again on every call; ispurorg and iscategory are used directly
        // as booleans.
        Map<String, Boolean> paraMap = SrmCommonUtil.getSrmParameter();
        // 启用组织
        if (paraMap.get("ispurorg")) {
            orgField = "org";
            orgValue = orgId;
        }
        // 启用品类
        if (paraMap.get("iscategory")) {
            categoryField = "category";
            categoryValue = categoryId;
        }
        // 指定了物料
        if (materielId != 0L) {
            materialField = "material";
            materialValue = materielId;
        }
        // 判断是否为B品类
        if ("B".equals(type)) {
            categoryObj = QueryRecordUtil.queryRecordSet("srm_supcategory", "id,supplier,org,category,auditstatus",
                "supplier", supplierId, orgField, orgValue, categoryField, categoryValue, "categorytype", "B", null,
                "queryOneOrder", "auditstatus");
        } else {
            categoryObj = QueryRecordUtil.queryRecordSet("srm_supcategory", "id,supplier,org,category,auditstatus",
                "supplier", supplierId, orgField, orgValue, "categorytype", "A", materialField, materialValue, null,
                "queryOneOrder", "auditstatus");
        }
        return categoryObj;
    }

    /**
     * 根据物品品类值相同原则，判断该供应商是否存在品类
     *
     * @param supplierId
     *            供应商主键
     * @param orgId
     *            采购组织主键
     * @param categoryId
     *            物品品类主键
     * @return
     */
    public static DynamicObject querySupplierCategory(long supplierId, long orgId, long categoryId) {
        DynamicObject categoryObj = null;
        String orgField = null;
        long orgValue = 0L;
        String categoryField = null;
        long categoryValue = 0L;
        Map<String, Boolean> paraMap = SrmCommonUtil.getSrmParameter();
        // 启用组织
        if (paraMap.get("ispurorg") && orgId > 0L) {
            orgField = "org";
            orgValue = orgId;
        }
        // 启用品类
        if (paraMap.get("iscategory") && categoryId > 0L) {
            categoryField = "category";
            categoryValue = categoryId;
        }
        // No categorytype or material condition is sent, so records of both type A and type B can
        // be returned.
        categoryObj =
            QueryRecordUtil.queryRecordSet("srm_supcategory", "id,supplier,org,category,auditstatus", "supplier",
                supplierId, orgField, orgValue, categoryField, categoryValue, null, null, null, "queryOneOrder",
                "auditstatus");
        return categoryObj;
    }

    public static DynamicObject querySupplierCategoryOrMaterial(long supplierId, long orgId, long categoryOrMaterialId,
        String type) {
        DynamicObject obj = null;
        String orgField = null;
        long orgValue = 0L;
        String categoryField = null;
        long categoryValue = 0L;
        Map<String, Boolean> paraMap = SrmCommonUtil.getSrmParameter();
        // 启用组织
        if (paraMap.get("ispurorg") && orgId > 0L) {
            orgField = "org";
            orgValue = orgId;
        }
        // 启用品类
        if (paraMap.get("iscategory") && categoryOrMaterialId > 0L) {
            if (type.equals("B")) {
                categoryField = "category";
                categoryValue = categoryOrMaterialId;
            } else if (type.equals("A")) {
                categoryField = "material";
                categoryValue = categoryOrMaterialId;
            }
        }
        // categorytype is always filtered by the given type, even when no category or material
        // field was set.
        obj = QueryRecordUtil.queryRecordSet("srm_supcategory", "id,supplier,org,category,auditstatus", "supplier",
            supplierId, orgField, orgValue, categoryField, categoryValue, "categorytype", type, null, "queryOneOrder",
            "auditstatus");
        return obj;
    }

    /**
     * 品类入组审批流中，执行入品类库
     * 
     * @param billMetaData
     * @param billId
     * @return
     */
    public static Map<String, Object> addToCategoryLib(String billMetaData, long billId) {
        // Starts as a success result; the early returns below hand back this default, so a missing
        // bill or supplier counts as success.
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("succed", true);
        resultMap.put("message", "");
        // 读取当前启用采购组织和启用品类的参数，准备供以后“启用组织”和“启用品类”的判断条件使用
        Map<String, Boolean> paraMap = SrmCommonUtil.getSrmParameter();
        boolean ispurorg = paraMap.get("ispurorg");
        boolean iscategory = paraMap.get("iscategory");
        // 获取品类入组申请(单据)（或变更单据）
        DynamicObject billObj = QueryRecordUtil.queryRecordSet(billMetaData, "id", "id", billId, null, null, null, null,
            null, null, null, "loadBill", null);
        if (billObj == null) {
            return resultMap;
        }
        // 获取供应商主键
        long supplierId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier"));
        if (supplierId == 0L) {
            return resultMap;
        }
        // orgId stays 0 when ispurorg is off, so library records are read and written with org 0
        // in that case.
        long orgId = 0L;
        // 如果启用组织，获取采购组织主键
        if (ispurorg) {
            orgId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("org"));
        }
        // orgstatus is used only on the fallback path at the end, as the status given to
        // updateCategoryLib.
        String orgStatus = billObj.getString("orgstatus");
        // 获取品类入组申请(明细分录)（或变更单据）
        DynamicObjectCollection categoryRows = billObj.getDynamicObjectCollection("entryentity");
        // 如果启用品类， 并且 存在品类记录，则按品类明细分录生成供应商品类库记录
        if (iscategory && categoryRows != null && categoryRows.size() != 0) {
            // Keys are categoryId_materialId; for example, category 1001 with material 0 gives
            // 1001_0. updateCateGoryRow builds the same key from library rows, and a later entry
            // with the same key replaces an earlier one.
            Map<String, DynamicObject> categoryMap = new HashMap<>();
            // 判断供应商品类库中是否已经存在
            QFilter filter = new QFilter("supplier", "=", supplierId).and("org", "=", orgId);
            Set<Long> categoryIdSet = new HashSet<>(16);// 用来保存品类
            Set<Long> materialIdSet = new HashSet<>(16);// 用来保存物料
            for (DynamicObject row : categoryRows) {
                // 获取品类
                long categoryId = SrmCommonUtil.getPkValue(row.getDynamicObject("category"));
                // 获取物料
                long materialId = SrmCommonUtil.getPkValue(row.getDynamicObject("material"));
                // 品类状态不为空的才需要保存
                String categorystatus = row.getString("categorystatus");
                // Entries with no category or a blank categorystatus are skipped, so they neither
                // update nor create library records.
                if (categoryId <= 0 || categorystatus == null || categorystatus.equals("")) {
                    continue;
                }
                categoryMap.put(categoryId + "_" + materialId, row);
                // An entry with a material goes only into the material set and an entry without
                // one goes only into the category set, so a category that carries a material is
                // looked up by its material.
                if (materialId > 0) {
                    materialIdSet.add(materialId);
                } else {
                    categoryIdSet.add(categoryId);
                }
            }
            // Adds the category-only set with material 0 and the material set to the supplier and
            // org filter as one combined condition.
            filter.and(new QFilter("category", "in", categoryIdSet).and("material", "=", 0L).or("material", "in",
                materialIdSet));
            // 查询已存在的供应商品类库记录
            DynamicObject[] categoryObjs = BusinessDataServiceHelper.load("srm_supcategory",
                "sourcelistentryid,category,auditstatus,modifier,modifytime,supplier.id,org.id,category.id,issourcelist,categorytype,"
                    + "material.id,effectdate,expirydate,origin",
                new QFilter[] {filter});
            // updateCateGoryRow may save, merge its save result into resultMap, and remove from
            // categoryMap the keys it settled in its missing-date branch.
            if (categoryObjs != null && categoryObjs.length > 0) {
                // 对符合条件的供应商品类库记录进行更新处理
                updateCateGoryRow(categoryObjs, categoryMap, billMetaData, resultMap);
            }
            // 如果品类明细分录记录全部存在品类库中，则不需要再进行保存处理
            if (categoryMap.isEmpty()) {
                // 返回执行结果
                return resultMap;
            }
            // 对品类明细分录中不存在的品类进行保存处理
            List<DynamicObject> newcategoryObjs = new ArrayList<>();
            int i = 0;
            for (Map.Entry<String, DynamicObject> entry : categoryMap.entrySet()) {
                DynamicObject category = entry.getValue();
                // For change bills, entries already linked to a library record through supcategory
                // are not created again.
                if ("srm_categorychg".equals(billMetaData)) {
                    DynamicObject supcategory = category.getDynamicObject("supcategory");
                    if (Objects.nonNull(supcategory)) {
                        continue;
                    }
                }
                // 调用生成供应商品类的公共方法
                long categoryId = SrmCommonUtil.getPkValue(category.getDynamicObject("category"));
                DynamicObject categoryObj = ORMUtil.newDynamicObject("srm_supcategory");
                setMaterialCategoryLib(category, supplierId, orgId, categoryId, categoryObj);
                // Records created from a change bill get origin 2, replacing the 1 written by
                // setCategoryLibValue.
                if (billMetaData.equals("srm_categorychg")) {
                    categoryObj.set("origin", "2");
                }
                newcategoryObjs.add(i++, categoryObj);
            }
            // 保存供应商品类记录
            if (newcategoryObjs != null && newcategoryObjs.size() > 0) {
                resultMap =
                    SrmCommonUtil.saveDynamicObject("srm_supcategory", newcategoryObjs.toArray(new DynamicObject[0]));
            }
            // 返回执行结果
            return resultMap;
        }

        // 未启用品类或无品类分录时，按组织状态更新供应商品类库
        resultMap = updateCategoryLib(supplierId, orgId, 0L, orgStatus);
        return resultMap;
    }

    /**
     * Matches each loaded library row to a bill entry by the same categoryId_materialId key,
     * changes status, modifier and time when the rules below apply, and saves once if any row
     * changed, merging the result into the caller's resultMap.
     */
    private static void updateCateGoryRow(DynamicObject[] categoryObjs, Map<String, DynamicObject> categoryMap,
        String billMetaData, Map<String, Object> resultMap) {
        boolean ischange = false;
        for (DynamicObject row : categoryObjs) {
            // The category id is turned into text only to build the lookup key; material.id is
            // read directly because the load selected it.
            String categoryId = String.valueOf(SrmCommonUtil.getPkValue(row.getDynamicObject("category")));
            long materialId = row.getLong("material.id");
            Date cateEffectdate = row.getDate("effectdate");
            Date cateExpirydate = row.getDate("expirydate");
            String auditstatus = row.getString("auditstatus");
            // Library rows without a matching entry stay as loaded, but they are still part of the
            // array saved when any other row changed.
            DynamicObject categoryRow = categoryMap.get(categoryId + "_" + materialId);
            // 当品类库记录能匹配上单据分录时，若生效日期与失效日期有交集，按单据类型和状态更新品类库状态
            if (null != categoryRow) {
                Date effectdate = categoryRow.getDate("effectdate");
                Date expirydate = categoryRow.getDate("expirydate");
                // 任一日期为空时，直接按分录状态更新，且不再新增该品类
                if (Objects.nonNull(cateEffectdate) && Objects.nonNull(cateExpirydate) && Objects.nonNull(effectdate)
                    && Objects.nonNull(expirydate)) {
                    // The ranges overlap unless the entry starts after the library row ends or
                    // ends before it starts. For example, an entry running 1 to 31 March against a
                    // library row running 15 March to 30 April overlaps, and equal boundary dates
                    // count as overlap.
                    if (!(effectdate.after(cateExpirydate) || expirydate.before(cateEffectdate))) {
                        // For srm_supapprove, a row in status 1 or 3 becomes 2; for
                        // srm_categorychg, the same change needs the entry's categorystatus to be
                        // 1 as well.
                        if ("srm_supapprove".equals(billMetaData)
                            && ("1".equals(auditstatus) || "3".equals(auditstatus))) {
                            row.set("auditstatus", "2");
                            row.set("modifier", RequestContext.get().getUserId());
                            row.set("modifytime", TimeServiceHelper.now());
                            ischange = true;
                        } else if ("srm_categorychg".equals(billMetaData)
                            && "1".equals(categoryRow.getString("categorystatus"))
                            && ("1".equals(auditstatus) || "3".equals(auditstatus))) {
                            row.set("auditstatus", "2");
                            row.set("modifier", RequestContext.get().getUserId());
                            row.set("modifytime", TimeServiceHelper.now());
                            ischange = true;
                        }
                    }
                    // 单据与 品类档案次库 的 品类 生成的一条而且不是解冻状态,单据操作状态保持
                    if ("srm_categorychg".equals(billMetaData)
                        && null != categoryRow.getDynamicObject("supcategory") && categoryRow
                            .getDynamicObject("supcategory").getLong("id") == row.getLong("id")
                        && !"2".equals(auditstatus)) {
                        // This step runs whether or not the dates overlapped. Because auditstatus
                        // was read before any change, it can overwrite the 2 set just above with
                        // the entry's own status, and it also copies the entry's dates.
                        row.set("auditstatus", categoryRow.getString("categorystatus"));
                        row.set("modifier", RequestContext.get().getUserId());
                        row.set("effectdate", categoryRow.getDate("effectdate"));
                        row.set("expirydate", categoryRow.getDate("expirydate"));
                        row.set("modifytime", TimeServiceHelper.now());
                        ischange = true;
                    }
                } else {
                    // When any date is missing, the entry status is copied and the key is dropped,
                    // so no new record is created for this entry.
                    row.set("auditstatus", categoryRow.getString("categorystatus"));
                    row.set("modifier", RequestContext.get().getUserId());
                    row.set("modifytime", TimeServiceHelper.now());
                    categoryMap.remove(categoryId + "_" + materialId);
                    ischange = true;
                }
            }
        }
        // The whole loaded array is saved, not only the rows that changed.
        if (ischange) {
            // 保存供应商品类记录
            resultMap.putAll(SrmCommonUtil.saveDynamicObject("srm_supcategory", categoryObjs));
        }
    }

    /**
     * 更新以供方档案形式表现的供应商品类库
     * 
     * @param supplierId
     *            供方ID
     * @param orgId
     *            采购组织ID
     * @param categoryId
     *            品类ID
     * @param categorystatus
     *            品类状态系统枚举值
     * @return 成功标记message
     */
    public static Map<String, Object> updateCategoryLib(long supplierId, long orgId, long categoryId,
        String categorystatus) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("succed", true);
        resultMap.put("message", "");
        // 当采购组织不启用时必须为默认值0L。
        // 检查该供应商、采购组织、物品品类的供应商品类库记录是否存在
        DynamicObject categoryObj = QueryRecordUtil.queryRecordSet("srm_supcategory",
            "id,supplier,group,org,category,auditstatus,modifier,modifytime,createorg,origin,"
                + "issourcelist,categorytype,material,sourcelistentryid",
            "supplier", supplierId, "org", orgId, "category", categoryId, null, null, null, "loadOne", "categorystatus");
        // 如果记录存在，则更新记录
        if (categoryObj != null) {
            // An existing record changes only its status, modifier and modify time; all its other
            // stored fields are kept.
            categoryObj.set("auditstatus", categorystatus);
            categoryObj.set("modifier", RequestContext.get().getUserId());
            categoryObj.set("modifytime", TimeServiceHelper.now());
        }
        // 如果记录不存在，则增加记录。
        else {
            // A new record takes its group and bizpartner from the supplier through
            // setCategoryLibValue.
            categoryObj = ORMUtil.newDynamicObject("srm_supcategory");
            setCategoryLibValue(supplierId, orgId, categoryId, categorystatus, categoryObj);
        }
        // 保存供应商品类记录
        resultMap = SrmCommonUtil.saveDynamicObject("srm_supcategory", categoryObj);
        // 返回执行结果
        return resultMap;
    }

    /**
     * 给供应商品类库对象赋值
     * 
     * @param supplierId
     *            供方ID
     * @param orgId
     *            采购组织ID
     * @param categoryId
     *            品类ID
     * @param categorystatus
     *            品类状态系统枚举值
     * @param categoryObj
     *            供应商品类记录
     */
    public static void setCategoryLibValue(long supplierId, long orgId, long categoryId, String categorystatus,
        DynamicObject categoryObj) {
        // 获取供应商信息
        DynamicObject supplierObj =
            QueryRecordUtil.queryRecordSet("srm_supplier", "id,group,bizpartner", "id", supplierId, null, null, null,
                null, null, null, null, "loadOne", null);
        // If the supplier cannot be loaded, group and bizpartner are written as 0 instead of
        // stopping.
        long groupId = 0L;
        long bizpartnerId = 0L;
        if (supplierObj != null) {
            groupId = SrmCommonUtil.getPkValue(supplierObj.getDynamicObject("group"));
            bizpartnerId = SrmCommonUtil.getPkValue(supplierObj.getDynamicObject("bizpartner"));
        }
        categoryObj.set("supplier_id", supplierId);
        categoryObj.set("group_id", groupId);
        categoryObj.set("bizpartner_id", bizpartnerId);
        categoryObj.set("org_id", orgId);
        categoryObj.set("category_id", categoryId);
        categoryObj.set("auditstatus", categorystatus);
        // modifier and createorg come from the current request context, meaning the calling user
        // and that user's org.
        categoryObj.set("modifier_id", RequestContext.get().getUserId());
        categoryObj.set("modifytime", TimeServiceHelper.now());
        categoryObj.set("createorg_id", RequestContext.get().getOrgId());
        // origin is fixed at 1 here; addToCategoryLib changes it to 2 for records built from
        // srm_categorychg.
        categoryObj.set("origin", "1");
    }

    /**
     * 供应商退出时，执行从品类库中退出
     * 
     * @param billMetaData
     *            单据标识
     * @param billId
     *            单据ID
     * @return
     */
    public static Map<String, Object> exitFromCategoryLib(String billMetaData, long billId) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("succed", true);
        resultMap.put("message", "");
        // 获取申请单（或者变更单)
        DynamicObject billObj = QueryRecordUtil.queryRecordSet(billMetaData, "id", "id", billId, null, null, null, null,
            null, null, null, "loadBill", null);
        if (billObj == null) {
            return resultMap;
        }
        // 获取供应商主键
        long supplierId = SrmCommonUtil.getPkValue(billObj.getDynamicObject("supplier"));
        if (supplierId == 0L) {
            return resultMap;
        }
        // With scope 1, control goes straight to the path at the end that exits every record;
        // scope must not be null, since equals is called on it.
        String scope = billObj.getString("scope");
        String selectedFiled = "id,number,auditstatus,supplier_id,org_id,category,category_id,modifier_id,"
            + "issourcelist,modifytime,categorytype,material,material_id,sourcelistentryid,effectdate,expirydate";
        // 供应商适用范围为非全部，并且启用采购组织
        if (!scope.equals("1") && SrmCommonUtil.getSrmParameter().get("ispurorg")) {
            List<Object> orgList = new ArrayList<>();
            Object supmanagerparam = ParamUtil.getParamObj("XV1IC150UR4", "supmanagerparam");
            // The parameter value decides where the org list comes from: B reads ids from
            // checknodeids_tag, and any other value reads the flagged rows of entryentity.
            if (!"B".equals(supmanagerparam.toString())) {
                // 获取申请单（或者变更单 ）中的采购组织列表
                DynamicObjectCollection orgRows = billObj.getDynamicObjectCollection("entryentity");
                if (orgRows == null || orgRows.size() == 0) {
                    resultMap.put("succed", true);
                    resultMap.put("message",
                        ResManager.loadKDString("退出组织为空，不需要处理。", "SrmCategoryLibUtil_1",
                            "scm-srm-common", new Object[0]));
                    // 直接返回
                    return resultMap;
                }
                // Only entries flagged isquit with a positive quitorg id are collected; other
                // entries are ignored.
                for (DynamicObject row : orgRows) {
                    if (row.getBoolean("isquit")) {
                        long orgId = SrmCommonUtil.getPkValue(row.getDynamicObject("quitorg"));
                        if (orgId > 0) {
                            orgList.add(orgId);
                        }
                    }
                }
            } else {
                // 获取审批流节点
                String checknodeids_tag = billObj.getString("checknodeids_tag");
                if (StringUtils.isBlank(checknodeids_tag)) {
                    resultMap.put("succed", true);
                    resultMap.put("message",
                        ResManager.loadKDString("退出组织为空，不需要处理。", "SrmCategoryLibUtil_1",
                            "scm-srm-common", new Object[0]));
                    // 直接返回
                    return resultMap;
                }
                // Each comma-separated token is parsed as a long org id; a non-numeric token
                // throws NumberFormatException.
                for (String checkNodeId : checknodeids_tag.split(",")) {
                    orgList.add(Long.parseLong(checkNodeId));
                }
            }
            // 将采购组织列表中的采购组织的供应商品类库的状态设置为退出
            QFilter filter = new QFilter("supplier", "=", supplierId).and("org", "in", orgList);
            DynamicObject[] categoryObjs =
                BusinessDataServiceHelper.load("srm_supcategory", selectedFiled, new QFilter[] {filter});
            for (DynamicObject row : categoryObjs) {
                row.set("auditstatus", SrmSupplierStatusEnum.EXIT.getValue());
                row.set("modifytime", TimeServiceHelper.now());
            }
            resultMap = SrmCommonUtil.saveDynamicObject("srm_supcategory", categoryObjs);
            return resultMap;
        }
        // 否则直接将供应商的供应商品类库的状态设置为退出
        QFilter filter = new QFilter("supplier", "=", supplierId);
        DynamicObject[] categoryObjs =
            BusinessDataServiceHelper.load("srm_supcategory", selectedFiled, new QFilter[] {filter});
        // Only a null array gets the no-library message; an empty array skips the loop and is
        // still passed to saveDynamicObject.
        if (categoryObjs == null) {
            resultMap.put("succed", true);
            resultMap.put("message",
                ResManager.loadKDString("该供应商未建立品类库，不需要处理。", "SrmCategoryLibUtil_0",
                    "scm-srm-common", new Object[0]));
            // 直接返回
            return resultMap;
        }
        for (DynamicObject row : categoryObjs) {
            row.set("auditstatus", SrmSupplierStatusEnum.EXIT.getValue());
            row.set("modifytime", TimeServiceHelper.now());
        }
        resultMap = SrmCommonUtil.saveDynamicObject("srm_supcategory", categoryObjs);
        return resultMap;
    }

    /**
     * 根据品类类型，设置品类和物料是否可编辑
     * 
     * @param view
     */
    public static void setEnableByType(IFormView view) {
        // Reads the entry rows from the form's current data model; the loop index i is the row
        // index given to each setEnable call.
        DynamicObjectCollection entryentity = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryentity)) {
            return;
        }
        for (int i = 0; i < entryentity.size(); i++) {
            String categorytype = entryentity.get(i).getString("categorytype");
            String old_status = entryentity.get(i).getString("categorystatus_old");
            // Rows whose previous status was 1 or 3 have category, material and type locked.
            // Otherwise type A enables only material and type B only category, and any other type
            // leaves these fields as they are.
            if ("1".equals(old_status) || "3".equals(old_status)) {
                view.setEnable(false, i, "category",  "material", "categorytype");
            }  else{
                if ("A".equals(categorytype)) {
                    view.setEnable(false, i, "category");
                    view.setEnable(true, i, "material");
                } else if ("B".equals(categorytype)) {
                    view.setEnable(false, i, "material");
                    view.setEnable(true, i, "category");
                }
            }
            // Separately from the rules above, the date fields are editable only while the current
            // categorystatus is 1; for example, a row in status 2 has both dates disabled.
            String categorystatus = entryentity.get(i).getString("categorystatus");
            if (!"1".equals(categorystatus)) {
                view.setEnable(false, i, "effectdate");
                view.setEnable(false, i, "expirydate");
            } else {
                view.setEnable(true, i, "effectdate");
                view.setEnable(true, i, "expirydate");
            }
        }
    }

    /**
     * 生成供应商品类
     * 
     * @param categoryDy
     *            品类入组申请单的分录
     * @param supplierId
     *            供应商Id
     * @param orgId
     *            采购组织Id
     * @param categoryId
     *            品类Id
     * @param newCategoryObj
     *            生成品类
     */
    public static void setMaterialCategoryLib(DynamicObject categoryDy, long supplierId, long orgId, long categoryId,
        DynamicObject newCategoryObj) {
        // 调用生成供应商品类的公共方法
        setCategoryLibValue(supplierId, orgId, categoryId, categoryDy.getString("categorystatus"), newCategoryObj);
        // The base fields and status come from setCategoryLibValue; the entry adds type, the
        // sourcing flag, material and validity dates, while the category id arrives as a separate
        // argument.
        long materialId = SrmCommonUtil.getPkValue(categoryDy.getDynamicObject("material"));
        newCategoryObj.set("categorytype", categoryDy.getString("categorytype"));
        newCategoryObj.set("issourcelist", categoryDy.getString("issourcelist"));
        newCategoryObj.set("material_id", materialId);
        newCategoryObj.set("effectdate", categoryDy.getDate("effectdate"));
        newCategoryObj.set("expirydate", categoryDy.getDate("expirydate"));
    }

    /**
     * 根据品类状态更新物料状态
     * 
     * @param cateIds
     *            品类Id
     * @param status
     *            品类状态
     */
    public static void materialUpStatusByCateStaus(List<Long> cateIds, String status, Long orgId, Long supId) {
        // A null or empty category list does nothing.
        if (CollectionUtils.isEmpty(cateIds)) {
            return;
        }
        // Targets only type A records of this supplier and org whose category is in the list and
        // whose status is VALID or FREEZED.
        QFilter filter = new QFilter("supplier", "=", supId).and("org", "=", orgId).and("category", "in", cateIds)
            .and(new QFilter("auditstatus", "=", SrmCategoryEnum.VALID.getVal())
                .or("auditstatus", "=", SrmCategoryEnum.FREEZED.getVal()))
            .and("categorytype", "=", "A");
        // 根据品类查询物料
        DynamicObject[] categoryObjs =
            BusinessDataServiceHelper.load("srm_supcategory", "category,auditstatus,modifier,modifytime,"
                + "supplier.id,org.id,category.id,issourcelist,categorytype,"
                + "material.id", new QFilter[] {filter});
        if (Objects.isNull(categoryObjs) || categoryObjs.length == 0) {
            return;
        }
        for (DynamicObject categoryObj : categoryObjs) {
            categoryObj.set("auditstatus", status);
            categoryObj.set("modifier", RequestContext.get().getUserId());
            categoryObj.set("modifytime", TimeServiceHelper.now());
        }
        // The update goes straight through SaveServiceHelper.update, so the caller gets no result
        // map.
        SaveServiceHelper.update(categoryObjs);
    }
}
