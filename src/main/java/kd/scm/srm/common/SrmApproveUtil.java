/*
 * Turns a supplier registration (srm_supplier / srm_supplierreg) into a master-data supplier
 * (bd_supplier) and manages what hangs off it: supplier users (pur_supuser), their roles and
 * licences, enable, disable and quit status, temporary-supplier expiry, and deletion. A master
 * supplier is either bound to an existing bd_supplier of the same name or created by a BOTP push
 * from the registration. It is then saved, given a lifecycle status, submitted and audited through
 * platform operations. Most public methods return a Map holding "succed" (Boolean) and "message";
 * the map starts as success and is switched to failure when a step fails. Rows in
 * pur_updateparamconfig (newsyneassupplier, srmassignroletorootorg) and the ECServiceSwitch flag
 * choose between alternative paths. updateSupplierStatus runs BecomeSupplier and saveSupplierUser
 * first when no master supplier is linked yet, so those steps must come before the status update.
 */
package kd.scm.srm.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.api.JsonSerde;
import kd.bos.api.internal.JsonSerdeFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.sdk.ext.consumer.ECServiceHelper;
import kd.bos.kdtx.sdk.ext.consumer.ECServiceSwitch;
import kd.bos.lang.HZPinyin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.PermLogReq;
import kd.bos.permission.model.perm.req.RoleAssignUserDimReq;
import kd.bos.permission.model.perm.req.UserDimReq;
import kd.bos.sec.user.utils.UserOperationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.scm.common.enums.SrmCategoryEnum;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.isc.util.ApiOperateUtil;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.ApiUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.JacksonJsonUtil;
import kd.scm.common.util.QueryRecordUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SupplierUtil;
import kd.scm.srm.common.enums.SrmRoleIdEnum;
import kd.scm.srm.common.sdk.SrmAssignUserRoleService;
import kd.scm.srm.common.util.SupplierChgConfigFieldsUtil;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.scm.srm.extpoint.ISrmAssignUserRoleService;

/**
 * Static-only helper class; the logger is the only state its methods share.
 */
@SdkDeprecated
public class SrmApproveUtil {
    private static Log log = LogFactory.getLog(SrmApproveUtil.class);

    /**
     * 新分支-转正式供应商
     * @param regSupplier 注册供应商
     * @param aptitudeObj 资质认证单
     * @param obj 含组织信息的单据
     * @return 处理结果
     */
    public static Map<String, Object> BecomeFormalSupplier(DynamicObject regSupplier, DynamicObject aptitudeObj,
                                                            DynamicObject obj) {

        // Starts as success. A null registration or a zero supplier_id returns it unchanged; only
        // a failed save of the mall-entry bill sets succed false.
        Map<String, Object> resultMap = new HashMap<String, Object>(1 << 10);
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");

        if(regSupplier == null || regSupplier.getLong("supplier_id") == 0) {
            return resultMap;
        }

        // Loads the linked master supplier by id using the full bd_supplier entity type, so its
        // number and bizpartner.id are available below; a null result skips both the sync and the
        // mall-entry step.
        DynamicObject supplier =
                BusinessDataServiceHelper.loadSingle(
                        regSupplier.getLong("supplier_id"),
                        EntityMetadataCache.getDataEntityType("bd_supplier"));

        // The status sync needs two flags to be true: an EAS configuration must exist, and the SRM
        // parameter isuseeas must be true. The parameter value is cast and unboxed, so the
        // parameter map must hold a Boolean under that key.
        boolean HaveEAS = ApiConfigUtil.hasEASConfig();
        boolean isEAS = (Boolean) SrmCommonUtil.getSrmParameter().get("isuseeas");

        if (supplier != null && HaveEAS && isEAS) {
            // 同步EAS供应商启用状态
            Map<String, Object> param = new HashMap<>();
            Set<String> numberSet = new HashSet<>();
            Set<String> orgNumber = new HashSet<>();
            numberSet.add(supplier.getString("number"));
            orgNumber.add(obj.getDynamicObject("org").getString("number"));
            param.put("numbers", numberSet);
            param.put("quit", "0");
            param.put("org", orgNumber);
            param.put("operate", "enable");
            updateEASSupStatus(param);
        }

        // 是否为商城入驻
        if(supplier != null && aptitudeObj.getBoolean("isshopmall")) {
            // 生成供应商入驻审批单
            DynamicObject supplieraudit = BusinessDataServiceHelper.newDynamicObject("pmm_supplieraudit");
            // Builds a pmm_supplieraudit bill for the supplier and its business partner. The
            // literal codes for biztype, origin, billstatus and cfmstatus are written as-is, so
            // the bill is created in its final state without any separate submit or audit call.
            supplieraudit.set("supplier_id", supplier.get("id"));
            supplieraudit.set("biztype", "1");
            supplieraudit.set("bizpartner_id", supplier.get("bizpartner.id"));
            // A registration with no creating org (id 0) files the bill under the root org from
            // OrgUnitServiceHelper, so the org field is never left empty.
            if(0L == (regSupplier.getLong("createorg.id"))){
                supplieraudit.set("org",OrgUnitServiceHelper.getRootOrgId());
            } else {
                supplieraudit.set("org", regSupplier.getLong("createorg.id"));
            }
            supplieraudit.set("billdate", TimeServiceHelper.now());
            supplieraudit.set("reason", ResManager.loadKDString("准入流程确认入驻", "SrmApproveUtil_5",
                    "scm-srm-common", new Object[0]));
            supplieraudit.set("origin", "2");
            supplieraudit.set("billstatus", "C");
            supplieraudit.set("cfmstatus", "B");
            supplieraudit.set("suggestion", ResManager.loadKDString("同意", "SrmApproveUtil_6",
                    "scm-srm-common",new Object[0]));

            //保存入驻单
            OperationResult operationResultSave = OperationServiceHelper.executeOperate(
                    "save", "pmm_supplieraudit", new DynamicObject[]{supplieraudit},
                    OperateOption.create());
            // A failed save is logged and returned to the caller as a failure.
            if (!operationResultSave.isSuccess()) {
                // 记录错误日志
                StringBuilder message = new StringBuilder();
                // Error texts are appended with no separator and returned as the message; the
                // unsaved bill is not retried.
                operationResultSave.getAllErrorOrValidateInfo().forEach(error -> {
                    message.append(error.getMessage());
                });
                log.info("入驻审批单生成报错了，无法进行商城入驻:" + message);
                setResultMap(resultMap, Boolean.FALSE, message.toString());
            }
        }

        return resultMap;
    }

    /**
     * 转正式供应商
     * @param regSupplierId 注册供应商id
     * @return 处理结果
     */
    public static Map<String, Object> BecomeSupplier(Long regSupplierId) {
        // Drives the whole conversion. It loads the registration, rejects blacklisted enterprises,
        // then binds an existing bd_supplier or pushes a new one. It sets the lifecycle status and
        // defaults, saves, forces status B, audits, and finally writes supplier_id and
        // bizpartner_id back to the registration. regSupplierId must exist, because the loaded
        // object is used without a null check. Every failure returns early, and the write-back
        // then does not happen.
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");
        DynamicObject regSupplier = BusinessDataServiceHelper.loadSingle(regSupplierId, "srm_supplier");
        String name = regSupplier.getString("name");
        long org = regSupplier.getLong("org.id");
        String creditno = regSupplier.getString("societycreditcode");
        // 黑名单不能转正式供应商
        if (SrmCommonUtil.isBlackEnterpirse(regSupplier.getLong("id"), creditno, name)) {
            setResultMap(resultMap, Boolean.FALSE, ResManager.loadKDString("该供应商已在企业黑名单，不能转正式供应商。", "SrmApproveUtil_0", "scm-srm-common", new Object[0]));
            return resultMap;
        }

        DynamicObject supplier = null;
        // 执行绑定现有供应商
        DynamicObject existBdSupplier = queryBdSup(org, name, regSupplier);
        String type = regSupplier.getString("type");
        if (existBdSupplier != null) {
            supplier = existBdSupplier;
            // A bound supplier is re-enabled before it is edited, so a previously disabled master
            // record comes back into use.
            supplier.set("enable", "1");
            if (!"7".equals(type)) { //个人类型不设置统一信用码
                supplier.set("societycreditcode", creditno);
            }
            // 处理可以变更的字段，匹配key作为源头字段，value作为目标字段
            List<String> srmFields = DynamicObjectUtil.getDynamicAllProperties(regSupplier);
            List<String> bdFields = DynamicObjectUtil.getDynamicAllProperties(supplier);
            // 循环配置表中存在的字段键
            Map<String, ArrayList<String>> chgFieldsMap = SupplierChgConfigFieldsUtil.getChgFieldsMap();
            for (Map.Entry<String, ArrayList<String>> map : chgFieldsMap.entrySet()) {
                String srmKey = map.getKey();
                // 循环判断注册供应商单据中存不存在此层字段key
                if (!srmFields.contains(srmKey)) {
                    continue;
                }
                // 存在后获取配置表中对应的正式供应商字段value可能是多值
                ArrayList<String> bdKeys = map.getValue();
                // 循环判断正式供应商中是否存在此层字段value
                for (String key : bdKeys) {
                    if (!bdFields.contains(key)) {
                        continue;
                    }
                    // 判断所要获取的值是不是多选的集合
                    if (regSupplier.get(srmKey) instanceof MulBasedataDynamicObjectCollection) {
                        // 多选基础资料需逐行构建后再赋值
                        setMulBaseData(regSupplier, supplier, srmKey, key);
                    } else {
                        supplier.set(key, regSupplier.get(srmKey));
                    }
                }
            }
            // Contacts and bank rows on the bound supplier are fully replaced by the
            // registration's rows, so entries that existed only on the master record are lost.
            dealBdSupplierEntry(regSupplier, supplier);

            //按基本分类标准处理供应商分组
            DynamicObjectCollection entry_groupstandard = supplier.getDynamicObjectCollection("entry_groupstandard");
            // Group standards are touched only when the registration has a group. The existing
            // bd_suppliergroupdetail rows of this supplier are loaded to find the standard with
            // number JBFLBZ.
            if(null != regSupplier.get("group")) {
                QFilter groupDetailfilter = new QFilter("supplier.id", "=", supplier.getPkValue());
                String groupSeltors = "id,number,supplier.id,group.id,standard,group,standard.nubmer,standard.id";
                DynamicObject[] prodArray = BusinessDataServiceHelper.load("bd_suppliergroupdetail", groupSeltors, new QFilter[] { groupDetailfilter });
                if(null != prodArray && prodArray.length > 0) {
                    for(DynamicObject groupDatail : prodArray) {
                        String standardNumber = groupDatail.getString("standard.number");

                        if("JBFLBZ".equals(standardNumber)) {
                            // The entry is cleared on each matching detail row, so if several rows
                            // carry JBFLBZ, only one new row remains, built from the last of them.
                            // That row points to the registration's group.
                            entry_groupstandard.clear();
                            DynamicObject newRow = entry_groupstandard.addNew();
                            long standardId = groupDatail.getLong("standard.id");
                            DynamicObject standard = groupDatail.getDynamicObject("standard");
                            newRow.set("standardid", standard);
                            newRow.set("groupid", regSupplier.getLong("group.id"));
                            newRow.set("standardid_id", standardId);
                            newRow.set("groupid_id", regSupplier.getLong("group.id"));
                            newRow.set("supplierid_id", regSupplier.getPkValue());
                        }
                    }
                }
            }

            // The registration type code is translated into the bd_supplier type code only on the
            // bind branch; a pushed supplier gets whatever the conversion rule wrote.
            convertSupplierType(type, supplier);
        } else {
            // 下推、保存、生成转化结果
            PushArgs pushArgs = new PushArgs();
            // The push converts exactly one selected row, the registration itself, from
            // srm_supplier to bd_supplier. pushAndSave both converts and persists the target. The
            // conversion report is requested so that getErrMsg can read the per-bill failure text.
            pushArgs.setSourceEntityNumber("srm_supplier");
            pushArgs.setTargetEntityNumber("bd_supplier");
            // 生成转化报告
            pushArgs.setBuildConvReport(true);
            List<ListSelectedRow> selectedRowList = new ArrayList<>();
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(regSupplier.getPkValue());
            selectedRowList.add(row);
            pushArgs.setSelectedRows(selectedRowList);
            ConvertOperationResult result = ConvertServiceHelper.pushAndSave(pushArgs);
            MainEntityType mainType = EntityMetadataCache.getDataEntityType("bd_supplier");
            IRefrencedataProvider provider = new IRefrencedataProvider() {
                @Override
                public void fillReferenceData(Object[] dataEntitys, IDataEntityType dType) {
                    BusinessDataServiceHelper.loadRefence(dataEntitys, dType);
                }
            };
            // A failed push returns immediately; no bd_supplier exists yet, so nothing has to be
            // undone here.
            if (!result.isSuccess()) {
                String msg = getErrMsg(result);
                setResultMap(resultMap, Boolean.FALSE, ResManager.loadResFormat("转正式供应商失败：%1。", "SrmApproveUtil_2",
                        "scm-srm-common", new Object[]{msg}));
                return resultMap;
            }
            Set<Object> targetBillIds = result.getTargetBillIds();
            DynamicObject[] bdsupplier = BusinessDataServiceHelper
                    .load(targetBillIds.toArray(new Object[targetBillIds.size()]), mainType);
            // Only the first of the loaded target bills is used; with one selected source row, one
            // target is expected.
            supplier = bdsupplier[0];
        }
        // 新下推的供应商设为潜在状态；已存在的供应商非正常状态时也设为潜在状态
        if (existBdSupplier == null) {
            // A newly pushed supplier always starts as potential. A bound supplier keeps its
            // status only when that status is already normal; any other status is reset to
            // potential. Both statuses are loaded from the cache by their lifecycle constant ids.
            DynamicObject defaultSupSatus = BusinessDataServiceHelper
                    .loadSingleFromCache(SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL,
                            "bd_supplierstatus");
            supplier.set("supplier_status", defaultSupSatus);
        } else {
            long supplierStatus = supplier.getLong("supplier_status.id");
            if (supplierStatus != SupplierLifeCycleConstant.SUPSTATUS_NORMAL){
                DynamicObject defaultSupSatus = BusinessDataServiceHelper
                        .loadSingleFromCache(SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL,
                                "bd_supplierstatus");
                supplier.set("supplier_status", defaultSupSatus);

            }
        }
        // Personal registrations (type "7") skip the defaults. Other types get the delivery,
        // invoice and receiving supplier fields pointed at the supplier itself and a control
        // strategy filled in.
        if (!"7".equals(type)) { //个人类型不设置默认值
            setDefaultBdSupplierValue(supplier, regSupplierId);
        }

        // 跳过权限校验、忽略警告、不走工作流
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        operateOption.setVariableValue("ignorewarn", String.valueOf(Boolean.TRUE));
        operateOption.setVariableValue("WF", String.valueOf(Boolean.FALSE));
        // 保存供应商
        log.info("下推供应商成功，将执行保存操作");
        // Each operation below receives its own copy of the shared option, so all of them run with
        // the same three variables.
        OperationResult saveResult = SaveServiceHelper.saveOperate("bd_supplier",
                new DynamicObject[] { supplier }, operateOption.copy());
        if (supplier != null) {
            DynamicObject bizpartner = supplier.getDynamicObject("bizpartner");
            log.info("下推供应商并保存后，生成的商务伙伴id为：" + bizpartner);
        }

        // The failure message joins the detailed validation errors with the operation's summary
        // message; the registration is not touched on this path.
        if (!saveResult.isSuccess()) {
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", ResManager.loadResFormat("保存潜在供应商失败，错误原因：%1。", "SrmApproveUtil_14",
                    "scm-srm-common",
                    new Object[] { ExceptionUtil.getErrorInfoDetails(saveResult.getAllErrorOrValidateInfo())
                                + saveResult.getMessage() }));
            log.info("BecomeSupplier fail: message: " + saveResult.getMessage());
            if (Objects.nonNull(saveResult.getAllErrorOrValidateInfo())) {
                log.info("BecomeSupplier fail: ErrorInfo: " + saveResult.getAllErrorOrValidateInfo().toString());
            }
            return resultMap;
        }
        // 保存完成后重新查询最新供应商数据
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache("bd_supplier",
                "id,status", new QFilter[]{new QFilter("id", "=",supplier.getPkValue())});
        DynamicObject lastestSupplier = objectDynamicObjectMap.get(supplier.getPkValue());
        lastestSupplier.set("status", "B");
        // 先更新为已提交状态，再执行审核
        SaveServiceHelper.update(new DynamicObject[]{lastestSupplier});
        OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "bd_supplier",
                new Object[] { lastestSupplier.getPkValue() }, operateOption.copy());
        // An audit failure returns with the supplier saved but not audited, and the registration
        // still unlinked.
        if (!auditResult.isSuccess()) {
            setResultMap(resultMap, Boolean.FALSE, ResManager.loadResFormat(ResManager.loadKDString("潜在供应商审核失败，错误原因：%1",
                    "SrmApproveUtil_15", "scm-srm-common",
                    new Object[0]), "SrmApproveUtil_14", "scm-srm-common",
                    new Object[] { ExceptionUtil.getErrorInfoDetails(auditResult.getAllErrorOrValidateInfo())
                            + auditResult.getMessage() }));
            log.info("BecomeSupplier auditop fail: message: " + auditResult.getMessage());
            if (Objects.nonNull(auditResult.getAllErrorOrValidateInfo())) {
                log.info(
                        "BecomeSupplier auditop fail: ErrorInfo: " + auditResult.getAllErrorOrValidateInfo().toString());
            }
            return resultMap;
        }
        // The audited supplier is queried again to read the business partner that now belongs to
        // it, which the write-back below needs.
        DynamicObject formmalSupObj = QueryServiceHelper.queryOne("bd_supplier", "id,bizpartner,bizpartner.id,createorg.id",
                new QFilter[] { new QFilter("id", "=", supplier.getPkValue()) });

        if (formmalSupObj == null) {
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", ResManager.loadKDString("保存协同供应商失败，错误原因：主数据供应商查询失败。", "SrmApproveUtil_15",
                    "scm-srm-common",
                    new Object[0]));

            log.info("审核潜在供应商后，查询主数据供应商formmalSupObj失败。");
            return resultMap;
        }
        // The link is written back with supplier_id as the id string and bizpartner_id as a long.
        // The registration is saved directly, with no save operation or validation.
        regSupplier.set("supplier_id", formmalSupObj.getString("id"));
        regSupplier.set("bizpartner_id", formmalSupObj.getLong("bizpartner"));
        SaveServiceHelper.save(regSupplier.getDynamicObjectType(), new Object[] { regSupplier });
        resultMap.put("succed", Boolean.TRUE);
        // The success message is formatted with the registration number and name, replacing any
        // earlier message.
        resultMap.put("message",
                ResManager.loadResFormat(
                        ResManager.loadKDString("转潜在正式供应商成功，正式供应商为：%1 %2", "SrmApproveUtil_4",
                                "scm-srm-common", new Object[0]),
                        "SrmApproveUtil_4", "scm-srm-common", new Object[] { regSupplier.getString("number"), name }));
        return resultMap;
    }

    /**
     * 获取botp转换失败信息
     * @param result 转换结果
     * @return 错误消息字符串
     */
    private static String getErrMsg(ConvertOperationResult result) {
        // Builds a message by concatenating the fail message of every bill report, without a
        // separator, logging each one. When the reports yield no text at all, a generic localized
        // "botp exception" text is returned instead, so the result is never empty.
        StringBuilder message = new StringBuilder();
        result.getBillReports().forEach(billReport -> {
            message.append(billReport.getFailMessage());
            log.info("bd_supplier botp fail msg :" + billReport.getFailMessage());
        });
        if (message.length() == 0) {
            message.append(ResManager.loadKDString("botp出现异常。","SrmApproveUtil_23",
             "scm-srm-common", new Object[0]));
        }
        return message.toString();
    }


    /**
     * 设置多选基础资料字段
     * @param regSupplier 供应商注册单
     * @param supplier 供应商
     * @param srmKey srm注册单字段
     * @param key 供应商字段
     */
    private static void setMulBaseData(DynamicObject regSupplier, DynamicObject supplier, String srmKey, String key) {
        // The item type comes from the registration's multi-basedata property. Each new item sets
        // property index 1 to the row's fbasedataid object, so it relies on that index holding the
        // basedata reference. The finished collection replaces the supplier field key as a whole.
        DynamicObjectCollection mulCol = new DynamicObjectCollection();
        MulBasedataProp mulBasedataProp =
                (MulBasedataProp) regSupplier.getDataEntityType().getProperties().get(srmKey);
        DynamicObjectType muldata_EtryType = (DynamicObjectType) mulBasedataProp.getItemType();
        for (DynamicObject row : regSupplier.getDynamicObjectCollection(srmKey)) {
            DynamicObject dynObj = new DynamicObject(muldata_EtryType);
            dynObj.set(1, row.getDynamicObject("fbasedataid"));
            mulCol.add(dynObj);
        }
        supplier.set(key, mulCol);
    }

    /**
     * 变更正式供应商的类别
     * @param newvalue 供应商类别的值
     * @param bdSupplier 正式供应商实体
     */
    private static void convertSupplierType(String newvalue, DynamicObject bdSupplier) {
        // The range test compares strings, not numbers: "2", "3", "4" and "5" all become "3", but
        // so does "45", because "45" sorts between "2" and "5". "10" sorts before "2" and so is
        // copied unchanged by the last branch. "8" becomes "2", "7" becomes "4", "6" becomes "5"
        // and "1" stays "1".
        if (newvalue.compareTo("2") >= 0 && newvalue.compareTo("5") <= 0) {

            bdSupplier.set("type", "3");
        } else if (newvalue.equals("8")) {
            bdSupplier.set("type", "2");
        }  else if(newvalue.equals("7")){
            bdSupplier.set("type", "4");
        } else if(newvalue.equals("6")) {
            bdSupplier.set("type", "5");
        } else if(newvalue.equals("1")) {
            bdSupplier.set("type", "1");
        } else {
            bdSupplier.set("type", newvalue);
        }
    }

    /**
     * 处理分录
     * @param regSupplier 供应商注册单
     * @param supplier 正式供应商
     */
    private static void dealBdSupplierEntry(DynamicObject regSupplier, DynamicObject supplier) {
        // 处理联系人信息
        DynamicObjectCollection entryLink = regSupplier.getDynamicObjectCollection("entry_link");
        // Clears the supplier's contact entry and rebuilds it from the registration's entry_link
        // rows. name1, duty, postcode1, mobile1, email1 and isdefault_link map onto contactperson,
        // contactpersonpost, postalcode, phone, email and isdefault_linkman. When the registration
        // has no contacts, the cleared collection is set back, leaving the supplier with none.
        DynamicObjectCollection entryLinkman = supplier.getDynamicObjectCollection("entry_linkman");
        entryLinkman.clear();
        if (entryLink.size() == 0) {
            supplier.set("entry_linkman", entryLinkman);
        } else {
            for (DynamicObject srmRow : entryLink) {
                DynamicObject bdRow = entryLinkman.addNew();
                bdRow.set("contactperson", srmRow.get("name1"));
                bdRow.set("contactpersonpost", srmRow.get("duty"));
                bdRow.set("postalcode", srmRow.get("postcode1"));
                bdRow.set("phone", srmRow.get("mobile1"));
                bdRow.set("email", srmRow.get("email1"));
                bdRow.set("isdefault_linkman", srmRow.get("isdefault_link"));
            }
        }

        // 银行信息分录
        DynamicObjectCollection srm_entry_bank = regSupplier.getDynamicObjectCollection("entry_bank");
        // Bank rows follow the same clear-and-rebuild rule: account, acccurr, accountname, bank
        // and isdefault map to bankaccount, currency, accountname, bank and isdefault_bank.
        DynamicObjectCollection bd_entry_bank = supplier.getDynamicObjectCollection("entry_bank");
        bd_entry_bank.clear();
        if (srm_entry_bank.size() == 0) {
            supplier.set("entry_bank", bd_entry_bank);
        } else {
            for (DynamicObject srmRow : srm_entry_bank) {
                DynamicObject bdRow = bd_entry_bank.addNew();
                bdRow.set("bankaccount", srmRow.get("account"));
                bdRow.set("currency", srmRow.get("acccurr"));
                bdRow.set("accountname", srmRow.get("accountname"));
                bdRow.set("bank", srmRow.get("bank"));
                bdRow.set("isdefault_bank", srmRow.get("isdefault"));
            }
        }
    }

    /**
     * 查询相同供应商
     * @param curorg 组织
     * @param name 企业名称
     * @param regSupplier 注册供应商
     * @return 正式供应商
     */
    private static DynamicObject queryBdSup(long curorg, String name, DynamicObject regSupplier) {
        // Loads every bd_supplier whose name equals the registration name. No match returns null,
        // which sends the caller down the push branch.
        String type = regSupplier.getString("type");
        String idcard = regSupplier.getString("idcard");
        // 已存在的供应商判断,只需判断：公司名称,对于个人而言，需按照身份证号判断，如果不同，则独立生成一条记录
        QFilter nameFilter = new QFilter("name", "=", name);
        DynamicObject bdSupplier = null;
        Map<Object, DynamicObject> bd_suppliers =
                BusinessDataServiceHelper.loadFromCache("bd_supplier", new QFilter[] { nameFilter });
        if (bd_suppliers == null || bd_suppliers.isEmpty()) {
            return bdSupplier;
        }
        if ("7".equals(type)) {
            // Personal registrations match only suppliers whose idno equals the registration's
            // idcard. A match in the same org is returned at once. Matches in other orgs are kept,
            // each replacing the last, so the last one iterated wins when no same-org match
            // exists.
            for (Map.Entry<Object, DynamicObject> entryItem : bd_suppliers.entrySet()) {
                DynamicObject value = entryItem.getValue();
                String idno = value.getString("idno");
                long org = value.getLong("org.id");
                if (org == curorg && idcard.equals(idno)) {
                    bdSupplier = value;
                    break;
                } else if (idcard.equals(idno)) {
                    bdSupplier = value;
                }
            }
        } else {
            // For enterprises the name alone decides. The same-org supplier is returned if found;
            // otherwise the last supplier iterated is returned. For example, with same-name
            // suppliers in orgs 100 and 200 and curorg 200, the org-200 record is chosen; with
            // curorg 300, whichever comes last in the map wins.
            for (Map.Entry<Object, DynamicObject> entryItem : bd_suppliers.entrySet()) {
                DynamicObject value = entryItem.getValue();
                long org = value.getLong("org.id");
                if (org == curorg) {
                    bdSupplier = value;
                    break;
                } else {
                    bdSupplier = value;
                }
            }
        }
        return bdSupplier;
    }

    /**
     * 更新正式供应商状态
     * @param regSupplierId 注册供应商id
     * @param isMallIn 是否商城入驻
     * @param date 日期
     * @param orgnumber 组织编码
     * @return 处理结果
     */
    public static Map<String, Object> updateSupplierStatus(Long regSupplierId, Boolean isMallIn, Date date, String orgnumber) {
        // Marks the registration's master supplier as normal, optionally as mall-entered, and
        // optionally syncs it to EAS. The registration must exist, because its supplier_id is read
        // without a null check.
        Map<String, Object> resultMap = new HashMap<String, Object>(1 << 10);
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");
        DynamicObject regSupplier = BusinessDataServiceHelper.loadSingle(regSupplierId, "srm_supplier");
        // The result maps of BecomeSupplier and saveSupplierUser are not inspected. The
        // registration is reloaded so that the supplier_id written back by BecomeSupplier becomes
        // visible.
        if (regSupplier.getLong("supplier_id") == 0) {
            //尚未生成正式供应商时，先转正式供应商并创建供应商用户
            BecomeSupplier(regSupplierId);
            saveSupplierUser(regSupplierId);
            regSupplier = BusinessDataServiceHelper.loadSingle(regSupplierId, "srm_supplier");
        }
        // If the link is still zero after the attempt above, no further step runs and the initial
        // success map is returned.
        if (regSupplier != null && regSupplier.getLong("supplier_id") != 0) {
            boolean setBdSupplierSucc = false;
            DynamicObject supplier =
                    BusinessDataServiceHelper.loadSingle(
                            regSupplier.getLong("supplier_id"),
                            EntityMetadataCache.getDataEntityType("bd_supplier"));

            //读取是否使用新版EAS供应商同步参数
            DynamicObject config = QueryServiceHelper.queryOne("pur_updateparamconfig", "paramvalue",
                    new QFilter[]{new QFilter("paramkey", "=", "newsyneassupplier")});
            String isuseeasnew = "N";
            if (config != null) {
                isuseeasnew = config.getString("paramvalue");
            }
            if ("Y".equals(isuseeasnew) && ApiConfigUtil.hasEASScmConfig()) {
                // The master supplier is saved as normal before the remote assignment, so it stays
                // normal even when the assignment fails below.
                setBdSupplier(regSupplier, supplier, isMallIn, date);
                setBdSupplierSucc = true;
                //调用EAS供应商分配接口
                Map<String, Object> param = new HashMap<>(4);
                String number = supplier.getString("number");
                param.put("supplierCode", number);
                param.put("currentUnitCode", orgnumber);
                JsonSerde serde = JsonSerdeFactory.getJsonSerde(Map.class);
                // The request map is serialized with the platform JsonSerde and parsed back with
                // fastjson, so doExecEx receives a freshly parsed map holding only supplierCode
                // and currentUnitCode.
                String json = serde.toJson(param, Map.class);
                param = JSONObject.parseObject(json, Map.class);
                log.info("供应商同步EAS调用分配接口入参："+param.toString());
                String resInfo = ApiOperateUtil.doExecEx(param, "facade://com.kingdee.eas.basedata.master.cssp.app.SrmSupplierFacade", "assign","param");
                log.info("供应商同步EAS调用分配接口返回值："+resInfo);
                Map<String,Object> dataMap = new HashMap<>();
                // If the response cannot be parsed, dataMap stays empty and code is null. That
                // falls through to the last branch, which returns the raw response text as a
                // failure message.
                try {
                    dataMap = JacksonJsonUtil.fromJson(resInfo, Map.class);
                }catch (Exception e){
                    log.error("供应商同步EAS调用分配接口返回值转MAP失败："+resInfo+e.getMessage());
                }
                Object code = dataMap.get("code");
                Object msg = dataMap.get("msg");
                log.info("供应商同步EAS调用分配接口返回code："+code+"供应商同步EAS调用分配接口返回msg"+msg);
                // Codes "000" and "001" count as success and trigger the unaudit-and-audit cycle
                // on the supplier, whose result is only logged. "002" and "003" return the remote
                // msg as a failure, and any other code, or none, returns the raw response as a
                // failure.
                if (code!= null&&("001".equals(code.toString()) || "000".equals(code.toString()))) {
                    // 分配成功 触发反审核-修改-审核
                    Map<String, Object> stringObjectMap = unauditAndAuditBdSupplier(supplier);
                    log.info("触发反审核-审核主数据供应商返回结果："+stringObjectMap);
                }
                else if(code!= null&&("002".equals(code.toString()) || "003".equals(code.toString()))){
                    log.info("调用EAS供应商分配接口assign失败，失败原因："+msg);
                    resultMap.put("succed", Boolean.FALSE);
                    resultMap.put("message", msg);
                }else {
                    log.info("调用EAS供应商分配接口assign失败，返回信息非法："+resInfo);
                    resultMap.put("succed", Boolean.FALSE);
                    resultMap.put("message", resInfo);
                }
            } else if ("N".equals(isuseeasnew)) {
                // 调用EAS接口
                boolean HaveEAS = ApiConfigUtil.hasEASConfig();
                // In the older path, the registration is created in EAS first when both EAS flags
                // are on. A successful reply that carries a number overrides the master supplier's
                // number. An explicit "false" returns before setBdSupplier, so the supplier is not
                // marked normal.
                boolean isEAS = (Boolean) SrmCommonUtil.getSrmParameter().get("isuseeas");
                String supplierNumber = null;
                if (isEAS && HaveEAS) {
                    List<DynamicObject> datas = new ArrayList<>();
                    datas.add(regSupplier);
                    Map<String, Object> easReturnMap = SupplierUtil.synCreateEasSupplier(datas);
                    if ("true".equalsIgnoreCase(easReturnMap.get("succed").toString()) && easReturnMap.get("number") != null) {
                        supplierNumber = easReturnMap.get("number").toString();
                    }
                    if ("false".equalsIgnoreCase(easReturnMap.get("succed").toString())) {
                        resultMap.put("message", easReturnMap.get("message"));
                        resultMap.put("succed", Boolean.FALSE);
                        return resultMap;
                    }
                }
                if(supplierNumber != null) {
                    supplier.set("number", supplierNumber);
                }
                setBdSupplier(regSupplier, supplier, isMallIn, date);
                setBdSupplierSucc = true;
            }
            // Covers every case where neither path above ran, so the supplier is marked normal in
            // all outcomes except the early EAS failure return.
            if(!setBdSupplierSucc) {
                setBdSupplier(regSupplier, supplier, isMallIn, date);
            }
        }

        return resultMap;
    }

    /**
     * 设置主数据供应商信息
     * @param regSupplier 供应商注册信息
     * @param supplier 主数据供应商
     * @param isMallIn 是否商城入驻
     * @param date 日期
     */
    private static void setBdSupplier(DynamicObject regSupplier, DynamicObject supplier, Boolean isMallIn, Date date) {
        // Copies the registration's group to the supplier and asks the bd service to update the
        // group standard. That call goes through the distributed-transaction helper when
        // ECServiceSwitch is open and through a direct DispatchServiceHelper call otherwise. Both
        // calls pass the same fixed standard id.
        DynamicObject group = regSupplier.getDynamicObject("group");
        supplier.set("group", group);
        // Any exception from the group-standard update is only logged. A null group throws inside
        // this try when its id is read, so the supplier is still saved below without the standard
        // update.
        try {
            if (ECServiceSwitch.isOpened()) {
                try (TXHandle h = TX.required()) {
                    String entity = supplier.getDataEntityType().getName();
                    JSONArray dataIds = new JSONArray(1);
                    dataIds.add(supplier.getLong("id"));
                    Long groupId = group.getLong("id");
                    Long groupStrandId = 716529547008326656L;
                    CommonParam commonParam = new CommonParam();
                    commonParam.put("dataIds", dataIds);
                    commonParam.put("groupId", groupId);
                    commonParam.put("groupStrandId", groupStrandId);
                    commonParam.put("entity", entity);
                    ECServiceHelper.execute("srm_supapprove_audit", "updateGroupStandard", "bd", "bd",
                            "UpdateMasterDataGroupService", commonParam);
                }
            } else {
                DispatchServiceHelper.invokeBizService("bd", "bd", "IMasterDataStandardService",
                        "updateGroupStandard",
                        new Object[] { new DynamicObject[] { supplier }, group.getLong("id"), Long.valueOf("716529547008326656") });
            }
        } catch (Exception e) {
            log.info(ExceptionUtil.getStackTrace(e));
        }

        //供应商状态设置为正常
        DynamicObject defaultSupSatus = BusinessDataServiceHelper
                .loadSingleFromCache(SupplierLifeCycleConstant.SUPSTATUS_NORMAL,
                        "bd_supplierstatus");
        // The normal status is set whatever status the supplier had before.
        supplier.set("supplier_status", defaultSupSatus);

        // isMallIn is unboxed, so callers must pass a non-null Boolean. Mall status "B" and the
        // given date are set only when it is true.
        if (isMallIn) {
            supplier.set("mallstatus", "B");
            supplier.set("malldate", date);
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));
        option.setVariableValue("isStrict", String.valueOf(false));
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "bd_supplier",
                new DynamicObject[] { supplier }, option);
        // Unlike the map-returning methods, a failed save here throws KDBizException with the
        // detailed errors. The registration is then left without its status change.
        if (!operationResult.isSuccess()) {
            throw new KDBizException(ExceptionUtil.getErrorInfoDetails(operationResult.getAllErrorOrValidateInfo()));
        }
        // The registration's audit and lifecycle status are updated only after the master save
        // succeeded, so the two records stay in step.
        regSupplier.set("auditstatus", SrmSupplierStatusEnum.SUCCESS.getValue());
        regSupplier.set("supplier_status", defaultSupSatus);
        SaveServiceHelper.update(regSupplier);
    }

    /**
     * 反审核-审核供应商，更新供应商信息
     * @param supplier 供应商主数据实体
     * @return 处理结果
     */
    public static Map<String, Object> unauditAndAuditBdSupplier(DynamicObject supplier) {
        // Reloads the stored supplier and remembers whether it was enabled. A disabled supplier is
        // enabled first. An audited one (C) is unaudited, and a submitted one (B) is unsubmitted.
        // auditBdSupplier then saves the passed, possibly modified object and reaudits it, keeping
        // the fresh copy as the record to restore. A supplier that was disabled is disabled again
        // at the end.
        DynamicObject bdSupplier = BusinessDataServiceHelper.loadSingle(supplier.getPkValue(), "bd_supplier");
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        resultMap.put("succed", Boolean.TRUE);
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        // 获取当前供应商的启用状态，改完后再调用相应的操作状态修改
        boolean enable = bdSupplier.getBoolean("enable");
        if(!enable){
            // 启用供应商
            OperationResult enableResult = OperationServiceHelper.executeOperate("enable", "bd_supplier",
                    new DynamicObject[] {bdSupplier}, operateOption.copy());
            if(!enableResult.isSuccess()){
                setResultMap(resultMap, Boolean.FALSE, "supplierapprove enable bdsupplier failed："
                        + ExceptionUtil.getErrorInfoDetails(enableResult.getAllErrorOrValidateInfo()));
                return resultMap;
            }
        }
        // 如果当前在已审核环节就需要反审核
        if ("C".equals(bdSupplier.getString("status"))) {
            OperationResult unauditResult = OperationServiceHelper.executeOperate("unaudit",
                    "bd_supplier", new DynamicObject[] { bdSupplier }, operateOption.copy());
            if (!unauditResult.isSuccess()) {
                setResultMap(resultMap, Boolean.FALSE,
                        ResManager.loadResFormat(
                                ResManager.loadKDString("反审核主数据供应商失败，错误原因：%1", "SrmApproveUtil_16", "scm-srm-common", new Object[0]),
                                "SrmApproveUtil_3", "scm-srm-common",
                                new Object[] { ExceptionUtil.getErrorInfoDetails(unauditResult.getAllErrorOrValidateInfo()) }));
                return resultMap;
            }
            log.info("auditRegSupplier unaudit supplier is success");
        }
        // 如果当前在已提交环节就需要撤销
        if ("B".equals(bdSupplier.getString("status"))) {
            OperationResult unsubmitResult = OperationServiceHelper.executeOperate("unsubmit",
                    "bd_supplier", new DynamicObject[] { bdSupplier }, operateOption.copy());
            if (!unsubmitResult.isSuccess()) {
                setResultMap(resultMap, Boolean.FALSE,
                        ResManager.loadResFormat(
                                ResManager.loadKDString("撤销主数据供应商失败，错误原因：%1", "SrmApproveUtil_17", "scm-srm-common", new Object[0]),
                                "SrmApproveUtil_17", "scm-srm-common",
                                new Object[] { ExceptionUtil.getErrorInfoDetails(unsubmitResult.getAllErrorOrValidateInfo()) }));
                return resultMap;
            }
            log.info("auditRegSupplier unsubmit supplier is success");
        }
        // 审核供应商
        auditBdSupplier(supplier, resultMap, bdSupplier);
        if(!enable){
            // 禁用供应商
            OperationResult enableResult = OperationServiceHelper.executeOperate("disable", "bd_supplier",
                    new Object[] {bdSupplier.getPkValue()}, operateOption.copy());
            if(!enableResult.isSuccess()){
                setResultMap(resultMap, Boolean.FALSE, "supplierapprove enable bdsupplier failed："
                        + ExceptionUtil.getErrorInfoDetails(enableResult.getAllErrorOrValidateInfo()));
                return resultMap;
            }
        }


        return resultMap;
    }

    /**
     * 设置返回结果
     * @param resultMap 返回信息的容器
     * @param status 操作结果状态
     * @param msg 提示信息
     */
    private static void setResultMap(Map<String, Object> resultMap, Boolean status, String msg) {
        // Overwrites both keys, so any earlier message is replaced.
        resultMap.put("succed", status);
        resultMap.put("message", msg);
    }

    /**
     * 保存、提交并审核主数据供应商
     * @param supplier 主数据供应商
     * @param resultMap 单据信息
     * @param oldsupplier 供应商修改之前的信息
     */
    public static void auditBdSupplier(DynamicObject supplier, Map<String, Object> resultMap, DynamicObject oldsupplier) {
        // Runs save, submit and audit on the supplier with workflow off and strict checks off.
        // Submit acts on the ids the save reported as successful, and audit on those the submit
        // reported. Only the first failure is recorded in resultMap. The caller must already have
        // taken oldsupplier out of the audited state, because the restore steps resubmit and
        // reaudit it.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        operateOption.setVariableValue("isStrict", String.valueOf(false));
        operateOption.setVariableValue("WF", String.valueOf(false));
        OperationResult saveResult = SaveServiceHelper.saveOperate("bd_supplier", new DynamicObject[] {supplier}, operateOption.copy());
        if (!saveResult.isSuccess()) {
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", ResManager.loadResFormat(ResManager.loadKDString(
                    "保存主数据供应商失败，错误原因：%1", "SrmApproveUtil_18", "scm-srm-common", new Object[0]), "SrmApproveUtil_18", "scm-srm-common",
                    new Object[] { ExceptionUtil.getErrorInfoDetails(saveResult.getAllErrorOrValidateInfo()) }));
            log.info("BecomeSupplier fail: message: " + saveResult.getMessage());
            if (Objects.nonNull(saveResult.getAllErrorOrValidateInfo())) {
                log.info("BecomeSupplier fail: ErrorInfo: " + saveResult.getAllErrorOrValidateInfo().toString());
            }
            //保存失败时重新提交并审核原供应商
            OperationServiceHelper.executeOperate("submit", "bd_supplier",
                    new Object[]{oldsupplier.getPkValue()}, operateOption.copy());
            OperationServiceHelper.executeOperate("audit", "bd_supplier",
                    new Object[]{oldsupplier.getPkValue()}, operateOption.copy());
            return;
        }
        OperationResult submitResult = OperationServiceHelper.executeOperate("submit",
                "bd_supplier", saveResult.getSuccessPkIds().toArray(), operateOption.copy());
        if (!submitResult.isSuccess()) {
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", ResManager.loadResFormat(
                    ResManager.loadKDString("提交主数据供应商失败，错误原因：%1", "SrmApproveUtil_19",
                    "scm-srm-common", new Object[0]), "SrmApproveUtil_19", "scm-srm-common",
                    new Object[] { ExceptionUtil.getErrorInfoDetails(submitResult.getAllErrorOrValidateInfo()) }));
            log.info("BecomeSupplier auditop fail: message: " + submitResult.getMessage());
            if (Objects.nonNull(submitResult.getAllErrorOrValidateInfo())) {
                log.info("BecomeSupplier auditop fail: ErrorInfo: " + submitResult.getAllErrorOrValidateInfo().toString());
            }
            //提交失败时还原原供应商并重新提交、审核
            SaveServiceHelper.saveOperate("bd_supplier", new DynamicObject[]{oldsupplier}, operateOption.copy());
            OperationServiceHelper.executeOperate("submit", "bd_supplier",
                    new Object[]{oldsupplier.getPkValue()}, operateOption.copy());
            OperationServiceHelper.executeOperate("audit", "bd_supplier",
                    new Object[]{oldsupplier.getPkValue()}, operateOption.copy());
            return;

        }
        OperationResult auditResult = OperationServiceHelper.executeOperate("audit",
                "bd_supplier", submitResult.getSuccessPkIds().toArray(), operateOption.copy());
        // An audit failure leaves the edited supplier submitted and unaudited; no restore is
        // attempted on this path.
        if (!auditResult.isSuccess()) {
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", ResManager.loadResFormat(ResManager.loadKDString(
                    "主数据供应商审核失败，错误原因：%1", "SrmApproveUtil_20", "scm-srm-common", new Object[0]), "SrmApproveUtil_20",
                    "scm-srm-common",
                    new Object[] { ExceptionUtil.getErrorInfoDetails(auditResult.getAllErrorOrValidateInfo()) }));
            log.info("BecomeSupplier auditop fail: message: " + auditResult.getMessage());
            if (Objects.nonNull(auditResult.getAllErrorOrValidateInfo())) {
                log.info("BecomeSupplier auditop fail: ErrorInfo: " + auditResult.getAllErrorOrValidateInfo().toString());
            }
            return;
        }
    }

    /**
     * Convenience overload: no mall entry, with a null date and a null org number. The org number
     * is used only as currentUnitCode in the EAS assign call.
     */
    public static Map<String, Object> updateSupplierStatus(Long regSupplierId) {
        return updateSupplierStatus(regSupplierId, false, null, null);
    }

    /**
     * Roles are assigned only when user creation reported success; otherwise the creation result
     * is returned as is. The Boolean under "succed" is unboxed here.
     */
    public static Map<String, Object> saveSupplierUser(long supplierregId) {
        Map<String, Object> resultMap = createSupplierUser(supplierregId);
        if ((boolean)resultMap.get("succed")) {
            resultMap = getSupPerssion(supplierregId);
        }
        return resultMap;
    }

    /**
     * 创建供应商用户
     * @param supId 注册供应商id
     * @return 处理结果
     */
    public static Map<String, Object> createSupplierUser(long supId) {
        // Ensures the registration's business partner has one admin supplier user for the
        // registration's account, the phone field, which may hold an email address. An existing
        // pur_supuser that already matches the account is promoted and enabled. Otherwise an
        // enabled bos_user found by phone or email is linked through a new pur_supuser, or a
        // brand-new pur_supuser is created when no such user exists.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        //默认成功
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");

        String selectFields = "id,org,supplier,number,name,bizpartner,linkman,phone,societycreditcode,creator,modifier,ctrlstrategy,entry_link.name1,entry_link.mobile1,entry_link.email1,origin,newphone,newemail";
        DynamicObject supplierObj = BusinessDataServiceHelper.loadSingle("srm_supplier", selectFields,
                new QFilter[] {new QFilter("id", "=", supId)});
        // A missing registration still returns success with an explanatory message, so
        // saveSupplierUser goes on to the role step, which repeats the same check.
        if (supplierObj == null) {
            resultMap.put("succed", Boolean.TRUE);
            resultMap.put("message", ResManager.loadKDString("注册供应商信息为空无法生成用户。", "SrmApproveUtil_7", "scm-srm-common",new Object[0]));
            log.info("注册供应商信息为空无法生成用户。" + SerializationUtils.toJsonString(supplierObj));
            return resultMap;
        }

        // The registration is expected to have a business partner: its pk is read below without a
        // null check. When present, the full bd_bizpartner is loaded so the new users can
        // reference it.
        long bizpartnerId = SrmCommonUtil.getPkValue(supplierObj.getDynamicObject("bizpartner"));
        DynamicObject bizPartner = supplierObj.getDynamicObject("bizpartner");
        DynamicObject org = supplierObj.getDynamicObject("org");
        if (Objects.nonNull(supplierObj.getDynamicObject("bizpartner"))) {
            bizPartner = BusinessDataServiceHelper.loadSingle(
                    supplierObj.getDynamicObject("bizpartner").getPkValue(), "bd_bizpartner");
        }

        String linkman = supplierObj.getString("linkman");
        // The account, new phone and new email are trimmed, and null becomes an empty string, so
        // the string checks below never see null.
        String phone="";
        if (null != supplierObj.getString("phone")){
            phone=supplierObj.getString("phone").trim();
        }

        String newPhone="";
        if (null != supplierObj.getString("newphone")){
            newPhone=supplierObj.getString("newphone").trim();
        }

        String newEmail="";
        if (null != supplierObj.getString("newemail")){
            newEmail=supplierObj.getString("newemail").trim();
        }
        // 取消该商务伙伴下已有供应商用户的管理员标识
        DynamicObject[] pur_supusers = BusinessDataServiceHelper.load("pur_supuser",
                "id,billstatusfield,status,isadmin,user", new QFilter[] {
                        new QFilter("bizpartner.id", "=", bizPartner.getPkValue()).and("isadmin", "=", true) });
        // Every current admin of this business partner loses the flag first, so that the account
        // matched or created below can take it.
        for (DynamicObject supuser : pur_supusers) {
            supuser.set("isadmin", false);
        }
        SaveServiceHelper.save(pur_supusers);
        QFilter accountFilter = QFilter.of("1=1");
        //判断注册用户是邮箱还是手机号码
        if(StringUtils.isEmail(phone)){
            accountFilter.and("user.email","=", phone);
        } else {
            accountFilter.and("user.phone","=", phone);
        }


        DynamicObject curAccountSupuser =
                BusinessDataServiceHelper
                        .loadSingle("pur_supuser",
                                "bizpartnertype,id,billstatusfield,status,org,enable,isadmin,user",
                                new QFilter[] { new QFilter("bizpartner.id", "=", bizPartner.getPkValue())
                                        .and(accountFilter) });
        // An existing supplier user for this account is made admin, moved to the registration's
        // org and given bizpartnertype "2". It is enabled only when its enable flag is "0". A
        // failed enable copies its failure into the result; success leaves the result as success.
        if (curAccountSupuser != null) {
            curAccountSupuser.set("isadmin", true);
            curAccountSupuser.set("org_id", org.getPkValue());
            curAccountSupuser.set("bizpartnertype", "2");
            SaveServiceHelper.save(new DynamicObject[] { curAccountSupuser });
            if ("0".equals(curAccountSupuser.getString("enable"))) {
                Map<String, Object> resmap = getEnableSupuserResmap(curAccountSupuser.getLong("id"));
                if (resmap.size() != 0) {
                    resultMap.putAll(resmap);
                }
            }
            return resultMap;
        }


        //在联系人分录中查找与账号匹配的联系人
        Map<String,String> entryData=new HashMap<>(3);
        DynamicObjectCollection entryLink=supplierObj.getDynamicObjectCollection("entry_link");
        if (entryLink!=null && !entryLink.isEmpty()){
            // The loop does not stop at the first match, so the last contact row whose non-empty
            // email or mobile equals the account supplies the name, mobile and email used below.
            for (DynamicObject row:entryLink){
                String name1=row.getString("name1");
                String email1=row.getString("email1");
                String mobile1=row.getString("mobile1");
                if (email1!=null && mobile1!=null && !email1.isEmpty() && !mobile1.isEmpty()
                        && ( email1.equals(phone) || mobile1.equals(phone) )){
                    entryData.put("name",name1);
                    entryData.put("mobile",mobile1);
                    entryData.put("email",email1);
                }
            }
        }


        //按手机号或邮箱查询已启用的系统用户
        QFilter qFilter = new QFilter("enable", "=", "1");
        if (!phone.trim().isEmpty()) {
            qFilter.and(new QFilter("phone", "=", phone)
                    .or(new QFilter("email", "=", phone)));
            if (!entryData.isEmpty())
                qFilter.and(new QFilter("email", "=", entryData.get("email")));
        }
        List<Long> bosUserPkIds = new ArrayList<>(1);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "bos_user", "id,enable", new QFilter[] { qFilter }, "id", 1)) {
            dataSet.forEach(row -> {
                bosUserPkIds.add(row.getLong("id"));

            });
        }

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        // skipadminscopepermission lets the save run outside the current user's admin scope,
        // together with the permission-check skip.
        operateOption.setVariableValue("skipadminscopepermission", String.valueOf(Boolean.TRUE));

        // 不存在系统用户时，创建供应商用户
        if (bosUserPkIds.isEmpty()) {
            // No system user matched, so a fresh admin supplier user is built for the business
            // partner and org, named after the registration's contact person.
            DynamicObject addBizUser = BusinessDataServiceHelper.newDynamicObject("pur_supuser");
            addBizUser.set("usertype", "3");
            addBizUser.set("type", "3");
            addBizUser.set("bizpartner", bizPartner);
            addBizUser.set("org", org);
            addBizUser.set("enable", "1");
            addBizUser.set("isstaff", "1");
            addBizUser.set("isadmin", "1");
            addBizUser.set("bizpartnertype", "2");
            addBizUser.set("name", linkman);
            addBizUser.set("username", linkman);

            // Contact details have a fixed order of precedence. newphone and newemail win when
            // either is set. Otherwise the account goes to email or phone depending on its form. A
            // matched contact row then overrides username, phone and email once more.
            if(StringUtils.isNotEmpty(newPhone) || StringUtils.isNotEmpty(newEmail)) {
                if (StringUtils.isNotEmpty(newPhone)) {
                    addBizUser.set("phone", newPhone);
                }
                if (StringUtils.isNotEmpty(newEmail)) {
                    addBizUser.set("email", newEmail);
                }
            } else {
                if(StringUtils.isEmail(phone)){
                    addBizUser.set("email", phone);
                } else {
                    addBizUser.set("phone", phone);
                }
            }

            // 给userfullname 赋值
            try {
                // The full name is derived from the pinyin spelling of the contact person's name;
                // an encoding failure only leaves userfullname unset.
                String fullPinyin = HZPinyin.getFullSpell(linkman, "");
                String userFullName = UserOperationUtils.getUserNameByFullPinyin(0L, fullPinyin, null);
                addBizUser.set("userfullname", userFullName);
            } catch (UnsupportedEncodingException e) {
                log.info("供应商用户userFullName赋值失败：" + e.getMessage());
            }

            //有匹配的联系人时以联系人内容为准
            if (!entryData.isEmpty()){
                addBizUser.set("username", entryData.get("name"));
                addBizUser.set("phone", entryData.get("mobile"));
                addBizUser.set("email", entryData.get("email"));
            }

            OperationResult operationResultBizUser = OperationServiceHelper.executeOperate("save",
                    "pur_supuser", new DynamicObject[] { addBizUser }, operateOption.copy());
            if (operationResultBizUser != null && operationResultBizUser.isSuccess()) {
                // After the save, the user column of the saved row is read back to get the id of
                // the linked system user.
                try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                        "pur_supuser", "user", new QFilter[] { new QFilter("id", "in",
                                operationResultBizUser.getSuccessPkIds()) },
                        "id", 1)) {
                    dataSet.forEach(row -> {
                        bosUserPkIds.add(row.getLong("user"));
                    });
                }

                String origin = supplierObj.getString("origin");
                   // Registrations with origin "2" keep their creator and modifier; any other
                   // origin gets the new system user as both.
                   if(!"2".equals(origin)){
                    supplierObj.set("creator", bosUserPkIds.get(0));
                    supplierObj.set("modifier", bosUserPkIds.get(0));
                }
                SaveServiceHelper.update(supplierObj);
                resultMap.put("succed", Boolean.TRUE);
            } else if (operationResultBizUser != null) {
                // A failed save returns the detailed message map at once, with succed false.
                return getSaveResultMessage(operationResultBizUser, phone);
            }

        }
        //已存在且启用的系统用户，为该用户创建供应商用户
        else {
            // An enabled system user exists. A new pur_supuser is built only when no supplier user
            // already links that user to this business partner; otherwise nothing is changed.
            DynamicObject bizUser = QueryServiceHelper.queryOne(
                    "pur_supuser", "id,number,user,status",
                    new QFilter[] {
                            new QFilter("user", "in", bosUserPkIds).and(new QFilter("bizpartner", "=", bizpartnerId))
                    });
            if (bizUser == null) {
                DynamicObject addBizUser = BusinessDataServiceHelper.newDynamicObject("pur_supuser");
                DynamicObject user = BusinessDataServiceHelper.loadSingle(bosUserPkIds.get(0),
                        EntityMetadataCache.getDataEntityType("bos_user"));
                if (user != null) {
                    // Name, email and phone are copied from the system user, and the user
                    // reference is set so no new system user is created. Unlike the fresh-user
                    // path, the registration's creator and modifier are set here whatever its
                    // origin.
                    addBizUser.set("username", user.get("name"));
                    addBizUser.set("email", user.get("email"));
                    addBizUser.set("phone", user.get("phone"));
                    addBizUser.set("name", user.get("name"));
                    addBizUser.set("usertype", "3");
                    addBizUser.set("type", "3");
                    addBizUser.set("bizpartner", bizPartner);
                    addBizUser.set("org", org);
                    addBizUser.set("enable", 1);
                    addBizUser.set("isstaff", 1);
                    addBizUser.set("user", user);
                    addBizUser.set("bizpartnertype", "2");

                    //有匹配的联系人时以联系人内容为准
                    if (!entryData.isEmpty()){
                        addBizUser.set("username", entryData.get("name"));
                        addBizUser.set("phone", entryData.get("mobile"));
                        addBizUser.set("email", entryData.get("email"));
                    }

                    supplierObj.set("creator", bosUserPkIds.get(0));
                    supplierObj.set("modifier", bosUserPkIds.get(0));
                    SaveServiceHelper.update(supplierObj);
                }

                OperationResult operationResult = OperationServiceHelper.executeOperate("save", "pur_supuser",
                        new DynamicObject[] { addBizUser }, operateOption.copy());
                if (operationResult != null && operationResult.isSuccess()) {
                    resultMap.put("succed", Boolean.TRUE);
                } else if (operationResult != null) {
                    return getSaveResultMessage(operationResult, phone);
                }

            }

        }
        // Every path that reaches this line sets this message, including successful creation and
        // an already linked user. succed keeps the value set above, so callers must test succed
        // rather than the message.
        resultMap.put("message", ResManager.loadKDString("用户授权发生异常，请查看日志分析。", "SrmApproveUtil_22", "scm-srm-common",new Object[0]));
        return resultMap;
    }

    /**
     * 生成供应商用户保存失败的错误信息
     * @param operationResult 保存结果
     * @param phone 手机号
     * @return 错误消息
     */
    private static Map<String, Object> getSaveResultMessage(OperationResult operationResult, String phone) {
        // Builds "supplier user" + account + "creation failed, reason:" followed by every error
        // text. The message value is the StringBuilder itself, not a String.
        Map<String, Object> resultMap = new HashMap<>();
        String message1 = ResManager.loadKDString("供应商用户", "SrmApproveUtil_10",
                "scm-srm-common", new Object[0]);
        String message2 = ResManager.loadKDString("创建失败，原因是：", "SrmApproveUtil_11", "scm-srm-common",
                new Object[0]);
        StringBuilder message = new StringBuilder(message1).append(phone).append(message2);
        operationResult.getAllErrorOrValidateInfo().forEach(row->{
            message.append(row.getMessage());
        });
        log.info(message.toString());
        resultMap.put("succed", Boolean.FALSE);
        resultMap.put("message", message);
        return resultMap;
    }

    private static Map<String, Object> getEnableSupuserResmap(Long id) {
        // Runs the enable operation on one supplier user. It returns an empty map on success, so
        // the caller's putAll leaves its result unchanged, and a failure map otherwise.
        Map<String, Object> resultMap = new HashMap<>();
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));
        option.setVariableValue("isStrict", String.valueOf(false));
        OperationResult operationResult = OperationServiceHelper.executeOperate("enable", "pur_supuser",
                new Object[] { id }, option);
        if (!operationResult.isSuccess()) {
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", operationResult.getMessage());
        }
        return resultMap;
    }

    //为供应商用户分配角色权限
    public static Map<String, Object> getSupPerssion(long supId) {
        // Replaces the system user's roles after registration approval. All current roles are
        // removed at the chosen org, then a supplier role chosen from tarsupplierstatus and the
        // root-org parameter is granted, plus roles from system parameters and the extension
        // point. Finally the srm_user record for the account is linked to the supplier and
        // business partner.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");

        String selectFields = "id,org,supplier,number,name,bizpartner,linkman,phone,societycreditcode,creator,modifier,ctrlstrategy,entry_link.name1,entry_link.mobile1,entry_link.email1,tarsupplierstatus";
        DynamicObject supplierObj = BusinessDataServiceHelper.loadSingle("srm_supplier", selectFields,
                new QFilter[] {new QFilter("id", "=", supId)});
        if (supplierObj == null) {
            resultMap.put("succed", Boolean.TRUE);
            resultMap.put("message", ResManager.loadKDString("注册供应商信息为空无法生成用户。", "SrmApproveUtil_7", "scm-srm-common",new Object[0]));
            log.info("注册供应商信息为空无法生成用户。" + SerializationUtils.toJsonString(supplierObj));
            return resultMap;
        }

        long bizpartnerId = SrmCommonUtil.getPkValue(supplierObj.getDynamicObject("bizpartner"));
        long supplierId = SrmCommonUtil.getPkValue(supplierObj.getDynamicObject("supplier"));
        DynamicObject org = supplierObj.getDynamicObject("org");
        // The account is trimmed without a null check, so the registration must have a phone value
        // here.
        String phone=supplierObj.getString("phone").trim();

        //在联系人分录中查找与账号匹配的联系人
        Map<String,String> entryData=new HashMap<>(3);
        DynamicObjectCollection entryLink=supplierObj.getDynamicObjectCollection("entry_link");
        if (entryLink!=null && !entryLink.isEmpty()){
            for (DynamicObject row:entryLink){
                String name1=row.getString("name1");
                String email1=row.getString("email1");
                String mobile1=row.getString("mobile1");
                if (email1!=null && mobile1!=null && !email1.isEmpty() && !mobile1.isEmpty()
                        && ( email1.equals(phone) || mobile1.equals(phone) )){
                    entryData.put("name",name1);
                    entryData.put("mobile",mobile1);
                    entryData.put("email",email1);
                }
            }
        }

        //按手机号或邮箱查询系统用户
        QFilter qFilter = null;
        // The search is the same as in createSupplierUser but without the enabled condition, so a
        // disabled system user can also be found. At most one id, the first by id, is returned.
        if (!phone.trim().isEmpty()) {
            qFilter = new QFilter("phone", "=", phone)
                    .or(new QFilter("email", "=", phone));
            if (!entryData.isEmpty())
                qFilter.and(new QFilter("email", "=", entryData.get("email")));
        }
        List<Long> bosUserPkIds = new ArrayList<>(1);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "bos_user", "id,enable", new QFilter[] { qFilter }, "id", 1)) {
            dataSet.forEach(row -> {
                bosUserPkIds.add(row.getLong("id"));

            });
        }

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));

        Long rootOrgId = null;
        // The role org is the registration's org when set. Otherwise, if the current user has
        // permission on all orgs, the root org is used; if not, the first org the user may access
        // is used, or the root org when that list is empty.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(Long.parseLong(RequestContext.get().getUserId()));
        if(org!=null){
            rootOrgId = org.getLong("id");
        }
        else if (hasPermOrgResult.hasAllOrgPerm()) {
            rootOrgId = OrgUnitServiceHelper.getRootOrgId();
            log.info("根组织1："+rootOrgId);
        }else{
            List<Long> hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
            if(hasPermOrgs.isEmpty()){
                rootOrgId = OrgUnitServiceHelper.getRootOrgId();
                log.info("根组织2："+rootOrgId);
            }else{
                rootOrgId = hasPermOrgs.get(0);
                log.info("根组织3："+rootOrgId);
            }
        }


        if (!bosUserPkIds.isEmpty()) {
            Map<Long, List<String>> assignInfo = new HashMap<>(1);
            //清空用户现有角色
            List<String> roleList = new ArrayList<>();
            // Every role the user currently holds is removed at rootOrgId, sub-orgs included. The
            // assignment result is only logged, so a failed removal does not stop the grant that
            // follows.
            Set<String> rolesByUser = PermissionServiceHelper.getRolesByUser(bosUserPkIds.get(0));
            if (!CollectionUtils.isEmpty(rolesByUser)) {
                roleList.addAll(rolesByUser);
            }
            assignInfo.put(rootOrgId, roleList);
            //清空
            boolean removeAdminRole = setRoleAssignUser(roleList, null, false, rootOrgId, bosUserPkIds.get(0));
            if (removeAdminRole) {
                log.info("注册资料审批，删除用户管理员角色和供应商管理员角色（未启用协同）成功");
            } else {
                log.info("注册资料审批，删除用户管理员角色和供应商管理员角色（未启用协同）失败");
            }

            //为用户分配协同角色
            roleList.clear();
            assignInfo.clear();

            // Without root-org assignment, a registration whose tarsupplierstatus is "B" gets both
            // admin roles and any other gets the potential role; with root-org assignment it
            // always gets the admin role. The parameter roles added next follow the same status:
            // supradminroles for "B", suppotentialroles otherwise.
            boolean assignRoleToRootorg = isAssignRoleToRootOrg();

            //状态等于B的供应商 为正式供应商
            String tarsupplierstatus = supplierObj.getString("tarsupplierstatus");
            if (!assignRoleToRootorg) {
                if (StringUtils.isNotEmpty(tarsupplierstatus) && "B".equals(tarsupplierstatus)) {
                    roleList.add(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId());
                    roleList.add(SrmRoleIdEnum.SUPPLIERADMIN01.getRoleId());
                } else {
                    roleList.add(SrmRoleIdEnum.SUPPLIERPOTENTIAL.getRoleId());
                }
            } else {
                //角色分配到根组织时，总是给供应商管理员角色
                roleList.add(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId());
            }

                //如果供应商状态为B
            if (StringUtils.isNotEmpty(tarsupplierstatus) && "B".equals(tarsupplierstatus)) {
                roleList.addAll(getUserRole("supapprove"));
            } else {
                roleList.addAll(getUserRole("supplierreg"));
            }

            //去掉重复角色
            roleList = roleList.stream().distinct().collect(Collectors.toList());

            String ctrlStrategy = supplierObj.getString("ctrlstrategy");
            // Control strategy "5" or root-org assignment moves the grant to the root org.
            // includeSub is true for root-org assignment or strategies "5" and "6", and false for
            // "1", "2" and "7". Any other strategy leaves orgInfo empty, and the grant is then
            // sent with a null includeSub.
            if ("5".equals(ctrlStrategy) || assignRoleToRootorg) {
                rootOrgId = OrgUnitServiceHelper.getRootOrgId();
            }
            assignInfo.put(rootOrgId, roleList);
            //是否包含下级组织
            Map<Long, Boolean> orgInfo = new HashMap<>();
            if (assignRoleToRootorg || "5".equals(ctrlStrategy) || "6".equals(ctrlStrategy)) {
                orgInfo.put(rootOrgId, Boolean.TRUE);
            } else if ("1".equals(ctrlStrategy) || "2".equals(ctrlStrategy) || "7".equals(ctrlStrategy)) {
                orgInfo.put(rootOrgId, Boolean.FALSE);
            }

            // The extension may add or overwrite entries in orgInfo, so it can change includeSub
            // for rootOrgId before the grant reads it.
            getUserRoleExt(assignInfo, orgInfo, "supplierreg");

            log.info("用户id" + bosUserPkIds + "根组织：" + rootOrgId);
            boolean assignRole = setRoleAssignUser(roleList, orgInfo, true, rootOrgId, bosUserPkIds.get(0));
            if (assignRole) {
                log.info("用户角色授权成功");
                //将注册用户关联到正式供应商和商务伙伴
                QFilter phonefilter = new QFilter("number", "=", phone);
                QFilter codefilter = new QFilter("creditno", "=", supplierObj.getString("societycreditcode"));
                DynamicObject srmUser =
                        BusinessDataServiceHelper.loadSingle("srm_user", "id,supplier,bizpartner",
                                new QFilter[] { phonefilter,codefilter});
                if (srmUser!=null){
                    srmUser.set("supplier", supplierId);
                    srmUser.set("bizpartner",bizpartnerId);
                    OperateOption option = OperateOption.create();
                    option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
                    option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
                    option.setVariableValue("skipCheckDataPermission", String.valueOf(Boolean.TRUE));
                    // The link is saved with validation and data-permission checks skipped, and a
                    // save failure becomes the result.
                    OperationResult operationResult = SaveServiceHelper.saveOperate("srm_user", new DynamicObject[]{srmUser}, option);
                    if (operationResult.isSuccess()) {
                        resultMap.put("succed", Boolean.TRUE);
                    } else {
                        resultMap.put("message", operationResult.getMessage());
                        resultMap.put("succed", Boolean.FALSE);
                    }
                }else {
                    log.info("供应商用户无注册用户");
                }
            } else {
                log.info("用户角色授权失败");
                resultMap.put("succed", Boolean.FALSE);
                resultMap.put("message", ResManager.loadKDString("用户角色授权失败。", "SrmApproveUtil_24", "scm-srm-common",new Object[0]));
            }
        } else {
            log.info("用户角色授权失败，组织获取失败或者用户创建失败。");
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", ResManager.loadKDString("用户角色授权失败，组织获取失败或者用户创建失败。", "SrmApproveUtil_12", "scm-srm-common",new Object[0]));
        }

        return resultMap;
    }

    private static boolean setRoleAssignUser(List<String> roleUserList, Map<Long, Boolean> orgInfo, boolean isadd, Long orgId, Long userId) {
        // Builds one request per role on the bos_org dimension, each carrying one user/org pair in
        // either its add list or its delete list. Additions take includeSub from orgInfo, so
        // orgInfo must be non-null whenever isadd is true. Deletions always include sub-orgs. All
        // requests go in a single permission call, logged as a pur_supuser save, and the method
        // returns whether it succeeded.
        List<RoleAssignUserDimReq> reqList = new ArrayList<>(16);
        for (String roleId : roleUserList) {
            RoleAssignUserDimReq req = new RoleAssignUserDimReq();
            req.setRoleId(roleId);
            req.setDimType("bos_org");
            reqList.add(req);

            if (isadd) {
                List<UserDimReq> addList = new ArrayList<>();
                UserDimReq addReq1 = new UserDimReq();
                addReq1.setUserId(userId);
                addReq1.setDimId(orgId);
                addReq1.setIncludeSub(orgInfo.get(orgId));
                addReq1.setFromTypeDesc("pur_supuser_save");
                addList.add(addReq1);
                req.setAddList(addList);
            } else {
                List<UserDimReq> delList = new ArrayList<>();
                UserDimReq delReq = new UserDimReq();
                delReq.setUserId(userId);
                delReq.setDimId(orgId);
                delReq.setIncludeSub(true);
                delReq.setFromTypeDesc("pur_supuser_save");
                delList.add(delReq);
                req.setDelList(delList);
            }
        }
        PermLogReq permLogReq = new PermLogReq();
        permLogReq.setSignPermLog(Boolean.TRUE);
        permLogReq.setBusiFrom(ResManager.loadKDString("通用角色：分配组织用户", "SrmApproveUtil_26", "scm-srm-common", new Object[0]));
        permLogReq.setBusiType("common_role_assignuser");
        permLogReq.setFormIdentity("pur_supuser");
        permLogReq.setOp("bar_save");
        permLogReq.setOpbtn("save");
        permLogReq.setInterfaceMethod("kd.bos.permission.formplugin.task.RoleAssignUserTask.commRoleAssignOrgUser2PermLog");
        permLogReq.setOperTime(TimeServiceHelper.now());
        permLogReq.setClientType(RequestContext.get().getClient());
        permLogReq.setClientIp(RequestContext.get().getLoginIP());
        PermResult permResult = PermissionServiceHelper.roleAssignUserDim(reqList, permLogReq);
        return permResult.isOk();
    }

    /**
     * 默认角色是否分配在根组织下
     *
     * @return true:作用在根组织，false:不作用在根组织
     */
    public static boolean isAssignRoleToRootOrg() {
        // Only an exact "Y" in the srmassignroletorootorg row returns true; a missing row or any
        // other value returns false.
        boolean result = false;
        QFilter qFilter = new QFilter("paramkey", "=", "srmassignroletorootorg");
        DynamicObject dyn =
                QueryServiceHelper.queryOne("pur_updateparamconfig", "id,paramvalue,paramkey", qFilter.toArray());
        if (dyn != null) {
            if ("Y".equals(dyn.getString("paramvalue"))) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 删除注册供应商关联的系统用户
     * @param supId 注册供应商id
     * @return 删除结果
     */
    public static Map<String, Object> disableUser(long supId) {
        // Deletes the system user behind a registration's account, unless that user is also linked
        // to another business partner. The map is returned as success in every case; the delete
        // result is not checked.
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        //默认成功
        resultMap.put("succed", Boolean.TRUE);

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        operateOption.setVariableValue("isStrict", String.valueOf(Boolean.FALSE));
        operateOption.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));

        // 按注册手机号或邮箱查询已启用的系统用户
        QFilter qFilter = null;
        // The registration must exist and have a phone value, because both are read without null
        // checks.
        DynamicObject supplierregObj = QueryServiceHelper.queryOne("srm_supplierreg", "phone,bizpartner.id", new QFilter[]{new QFilter("id", "=", supId)});
        String phone = supplierregObj.getString("phone");
        long bizpartnerId = supplierregObj.getLong("bizpartner.id");
        if (!phone.trim().isEmpty()) {
            qFilter = new QFilter("phone", "=", phone)
                    .or(new QFilter("email", "=", phone));
            List<Long> secUserPks = new ArrayList<>(1);
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                    "bos_user", "id", new QFilter[] {
                    new QFilter("enable", "=", "1").and(qFilter) }, "id", 1)) {
                dataSet.forEach(row -> {
                    secUserPks.add(row.getLong("id"));
                });
            }
            if (!secUserPks.isEmpty()) {
                // 排除已关联其他商务伙伴的用户，其余删除
                QFilter bizpartnerQf = new QFilter("user.id", "in", secUserPks);
                // Users tied by a pur_supuser to any other business partner are dropped from the
                // list. For example, a user linked to this partner and to a second one is kept and
                // not deleted.
                bizpartnerQf.and(new QFilter("bizpartner", "!=", bizpartnerId));
                DynamicObjectCollection supusers = QueryServiceHelper.query("pur_supuser", "user.id", bizpartnerQf.toArray());
                for(DynamicObject row : supusers) {
                    secUserPks.remove(row.getLong("user.id"));
                }
                if(!secUserPks.isEmpty()) {
                    DeleteServiceHelper.delete("bos_user", new QFilter[] { new QFilter("id", "in", secUserPks) });
                }
            }
        }
        return resultMap;
    }



    /**
     * 删除注册用户的角色
     *
     * @param supId 注册供应商id
     * @return 删除结果
     */
    public static Map<String, Object> deleteUserPerssion(long supId) {
        // Mirrors disableUser, but removes a role instead of deleting the user. Only the first
        // remaining enabled system user is affected, and only at the registration's org, sub-orgs
        // included.
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        //默认成功
        resultMap.put("succed", Boolean.TRUE);

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        operateOption.setVariableValue("isStrict", String.valueOf(Boolean.FALSE));
        operateOption.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));

        //按注册手机号或邮箱查询已启用的系统用户
        QFilter qFilter = null;
        // The registration must exist and have a phone value; an empty phone skips everything and
        // returns success.
        DynamicObject supplierregObj = QueryServiceHelper.queryOne("srm_supplierreg", "phone,org.id,bizpartner.id", new QFilter[]{new QFilter("id", "=", supId)});
        String phone = supplierregObj.getString("phone");
        long bizpartnerId = supplierregObj.getLong("bizpartner.id");
        if (!phone.trim().isEmpty()) {
            qFilter = new QFilter("phone", "=", phone)
                    .or(new QFilter("email", "=", phone));
            List<Long> secUserPks = new ArrayList<>(1);
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                    "bos_user", "id", new QFilter[] {
                    new QFilter("enable", "=", "1").and(qFilter) }, "id", 1)) {
                dataSet.forEach(row -> {
                    secUserPks.add(row.getLong("id"));
                });
            }
            //待删除的角色
            List<String> roleList = new ArrayList<>(1);
            // The potential-supplier role is removed at the registration's org, for the first
            // remaining user only.
            roleList.add(SrmRoleIdEnum.SUPPLIERPOTENTIAL.getRoleId());

            if (!secUserPks.isEmpty()) {
                // 排除已关联其他商务伙伴的用户
                QFilter bizpartnerQf = new QFilter("user.id", "in", secUserPks);
                // The same exclusion as in disableUser applies, so a user shared with another
                // business partner keeps the role.
                bizpartnerQf.and(new QFilter("bizpartner", "!=", bizpartnerId));
                DynamicObjectCollection supusers = QueryServiceHelper.query("pur_supuser", "user.id", bizpartnerQf.toArray());
                for(DynamicObject row : supusers) {
                    secUserPks.remove(row.getLong("user.id"));
                }
                if (!secUserPks.isEmpty()) {
                    boolean assignRole = setRoleAssignUser(roleList, null, false, supplierregObj.getLong("org.id"), secUserPks.get(0));
                    if (!assignRole) {
                        resultMap.put("succed", Boolean.FALSE);
                        resultMap.put("message", ResManager.loadKDString("删除用户角色失败。", "SrmApproveUtil_25", "scm-srm-common",new Object[0]));
                    }
                }
            }
        }

        return resultMap;
    }

    /**
     * 删除供应商业务员
     * @param supId 注册供应商id
     * @return 删除结果
     */
    public static Map<String, Object> deleteSupBizPerson(long supId) {
        // For a registration linked to a master supplier, finds every supplier user of its
        // business partner. It then deletes the salesperson records (pbd_supbizperson) that point
        // to those users and are both enabled and audited (status C). Disabled or unaudited
        // records are left in place.
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        //默认成功
        resultMap.put("succed", Boolean.TRUE);

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        operateOption.setVariableValue("isStrict", String.valueOf(Boolean.FALSE));
        operateOption.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));

        DynamicObject supplierregObj = QueryServiceHelper.queryOne("srm_supplierreg", "phone,supplier,bizpartner,bizpartner.id", new QFilter[]{new QFilter("id", "=", supId)});
        Object supplier = supplierregObj.get("supplier");
        if(supplier!=null){
            Long bizPartnerId = supplierregObj.getLong("bizpartner.id");
            //按商务伙伴查询供应商用户
            List<Long> supplierUserPks = new ArrayList<>(1);
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pur_supuser", "id",
                    new QFilter[] { new QFilter("bizpartner", "=", bizPartnerId) }, "id")) {
                dataSet.forEach(row -> {
                    supplierUserPks.add(row.getLong("id"));
                });
            }
            log.info("删除供应商业务员的查询条件-关联的供应商用户id"+supplierUserPks.toString());
            List<Long> supplierPersonUserPks = new ArrayList<>(1);
            //仅查询已启用且已审核的业务员
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pbd_supbizperson", "id",
                    new QFilter[]{new QFilter("enable", "=", "1").and(new QFilter("scpuser", "in", supplierUserPks).and(new QFilter("status", "=", "C")))}, "id")) {
                dataSet.forEach(row -> {
                    supplierPersonUserPks.add(row.getLong("id"));
                });
            }
            log.info("要删除的供应商业务员id"+supplierPersonUserPks.toString());
            if (!supplierPersonUserPks.isEmpty() ) {
                DeleteServiceHelper.delete( "pbd_supbizperson",
                        new QFilter[] { new QFilter("id", "in", supplierPersonUserPks.toArray()) });
            }

        }
        return resultMap;
    }



    /**
     * 删除供应商系统人员
     * @param supId 注册供应商id
     * @return 删除结果
     */
    public static Map<String, Object> deleteSupUser(long supId) {
        // Deletes every supplier user of the registration's business partner when the registration
        // is linked to a supplier. The delete runs in a new transaction of its own, so its outcome
        // does not depend on the caller's transaction.
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        //默认成功
        resultMap.put("succed", Boolean.TRUE);

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        operateOption.setVariableValue("isStrict", String.valueOf(Boolean.FALSE));
        operateOption.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));

        DynamicObject supplierregObj = QueryServiceHelper.queryOne("srm_supplierreg", "phone,supplier,bizpartner,bizpartner.id", new QFilter[]{new QFilter("id", "=", supId)});
        Object supplier = supplierregObj.get("supplier");
        if(supplier!=null){
            Long bizPartnerId = supplierregObj.getLong("bizpartner.id");
            TXHandle tx = TX.requiresNew();
            try{
                //按商务伙伴删除供应商用户
                List<Long> supplierUserPks = new ArrayList<>(1);
                try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                        "pur_supuser", "id", new QFilter[] { new QFilter("bizpartner", "=", bizPartnerId) }, "id")) {
                    dataSet.forEach(row -> {
                        supplierUserPks.add(row.getLong("id"));
                    });
                }
                if (!supplierUserPks.isEmpty()) {
                    DeleteServiceHelper.delete("pur_supuser", new QFilter[] { new QFilter("id", "in", supplierUserPks) });
                }
            }catch(Exception ex){
                log.error("处理系统人员失败："+ex.getMessage());
                tx.markRollback();
            }finally{
                // Closing the handle ends the new transaction, commits it unless rollback was
                // marked, and resumes the caller's transaction.
                tx.close();
            }
        }
        return resultMap;
    }


    //删除注册供应商关联的主数据供应商
    public static Map<String, Object> deleteBdSupplier(long supId) {
        // Deletes the registration's master supplier according to its bill status. Saved-only
        // bills (A) are deleted directly, submitted ones (B) are unsubmitted first, and audited
        // ones (C) are unaudited first, batched per creating org. References from the registration
        // and from srm_user records are cleared before any delete. If the final result is a
        // failure, the original references are restored.
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        //默认成功
        resultMap.put("succed", Boolean.TRUE);
        List<Object> supplierDeletePks = new ArrayList<>(128);
        List<DynamicObject> supplierRegs = new ArrayList<>(128);
        //按创建组织分组待撤销/反审核的供应商
        Set<Long> submitCreateOrgIdSet = new HashSet<>(128);
        Map<Long, List<Object>> submitCreateOrgIdMap = new HashMap<>(128);
        Set<Long> auditCreateOrgIdSet = new HashSet<>(128);
        Map<Long, List<Object>> auditCreateOrgIdMap = new HashMap<>(128);

        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        operateOption.setVariableValue("isStrict", String.valueOf(Boolean.FALSE));
        operateOption.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));

        //备份删除前的原始关联信息
        DynamicObject supplierregObj = BusinessDataServiceHelper.loadSingle(supId, "srm_supplierreg");
        DynamicObject supplier=supplierregObj.getDynamicObject("supplier");
        Object originalSupplier = supplierregObj.get("supplier");
        Object originalBizPartner = supplierregObj.get("bizpartner");
        if (supplier!=null) {
            Long supplierId=supplier.getLong("id");
            // A bill with a status other than A, B or C matches no branch and is left untouched.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                    "bd_supplier", "id,status,createorg", new QFilter[] { new QFilter("id", "=", supplierId) }, "id")) {
                //分组处理需要的数据
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Long id = row.getLong("id");
                    Long createOrgId = row.getLong("createorg");

                    String status = row.getString("status");
                    //已提交单据，需要撤销+删除
                    if ("B".equals(status)) {
                        setBillIdListByCreateOrgId(submitCreateOrgIdSet, submitCreateOrgIdMap, id, createOrgId);
                    }
                    //已审核单据，需要反审核+删除
                    else if ("C".equals(status)) {
                        setBillIdListByCreateOrgId(auditCreateOrgIdSet, auditCreateOrgIdMap, id, createOrgId);
                    }
                    //暂存单据直接删除
                    else if("A".equals(status)){
                        supplierDeletePks.add(id);
                    }
                }
            }
            //置空供应商和商务伙伴字段
            supplierregObj.set("supplier",0);
            supplierregObj.set("bizpartner",0);
            supplierRegs.add(supplierregObj);
        }

        DynamicObject[] backupSrmUsers = null;
        // The srm_user records are backed up before the clean-up changes them, but only for ids in
        // the direct-delete list, that is, status A bills.
        if (!supplierDeletePks.isEmpty() ) {
            //备份srm_user的供应商引用(未修改数据库前)
            backupSrmUsers = BusinessDataServiceHelper.load("srm_user",
                    "id,supplier,bizpartner", new QFilter[] { new QFilter("supplier", "in", supplierDeletePks) });
        }
        clearRefBdSupplierInfo(supplierRegs, supplierDeletePks);
        if (!supplierDeletePks.isEmpty() ) {
            // ignorerefentityids tells the delete operation to ignore references from
            // srm_supplier, whose own link was cleared above.
            operateOption.setVariableValue("ignorerefentityids", "srm_supplier");
            OperationResult operationResult = OperationServiceHelper.executeOperate("delete", "bd_supplier",
                    supplierDeletePks.toArray(), operateOption.copy());
            if (!operationResult.isSuccess()) {
                resultMap.put("succed", Boolean.FALSE);
                resultMap.put("message", operationResult.getAllErrorOrValidateInfo());
            }
        }
        // Each deleteSupplier call replaces resultMap; when both batches run, the map from the
        // unsubmit batch is the one that is returned and checked below.
        if (!auditCreateOrgIdMap.isEmpty()) {
            resultMap = deleteSupplier(auditCreateOrgIdSet, auditCreateOrgIdMap, "unaudit");

        }
        if (!submitCreateOrgIdMap.isEmpty()) {
            resultMap = deleteSupplier(submitCreateOrgIdSet, submitCreateOrgIdMap, "unsubmit");
        }

        //操作未成功完成时，恢复srm_supplierreg和srm_user的供应商引用
        if (!Boolean.parseBoolean(String.valueOf(resultMap.get("succed")))) {
            restoreBdSupplierRef(supplierregObj, originalSupplier, originalBizPartner, backupSrmUsers);
        }
        return resultMap;
    }

    /**
     * Writes the saved supplier and business-partner values back onto the registration and saves
     * the backed-up srm_user records. Any exception is only logged, so the caller's result is not
     * changed.
     */
    private static void restoreBdSupplierRef(DynamicObject supplierregObj, Object originalSupplier, Object originalBizPartner, DynamicObject[] backupSrmUsers){
        try {
            if (originalSupplier != null) {
                supplierregObj.set("supplier", originalSupplier);
                supplierregObj.set("bizpartner", originalBizPartner);
                SaveServiceHelper.save(new DynamicObject[]{supplierregObj});
            }
            if (backupSrmUsers != null && backupSrmUsers.length > 0) {
                //批量恢复srm_user引用
                SaveServiceHelper.save(backupSrmUsers);
            }
        }
        catch (Exception e){
            log.error("restoreBdSupplierRef_err+",e);
        }

    }
    /**
     * Groups bill ids by creating org. idSet mirrors the map's key set and drives the later
     * iteration. For example, ids 1 and 2 under org 10 and id 3 under org 20 give {10: [1, 2], 20:
     * [3]}, with idSet {10, 20}.
     */
    private static void setBillIdListByCreateOrgId(Set<Long> idSet, Map<Long, List<Object>> createOrgIdMap, Long id, Long createOrgId) {
        if (idSet.contains(createOrgId)) {
            List<Object> tmpList = createOrgIdMap.get(createOrgId);
            tmpList.add(id);
            createOrgIdMap.put(createOrgId, tmpList);
        } else {
            List<Object> tmpList = new ArrayList<>(128);
            tmpList.add(id);
            createOrgIdMap.put(createOrgId, tmpList);
            idSet.add(createOrgId);
        }
    }

    /**
     * For each creating org, this passes the org in the createOrg variable and clears srm_user
     * references to its suppliers. It then runs opName (unaudit or unsubmit) and deletes only the
     * ids that operation reported as successful. Ids whose first step failed are neither deleted
     * nor reported.
     */
    private static Map<String, Object> deleteSupplier(Set<Long> idSet, Map<Long, List<Object>> createOrgIdMap, String opName) {
        Map<String, Object> resultMap = new HashMap<String, Object>(2);
        //默认成功
        resultMap.put("succed", Boolean.TRUE);
        Iterator<Long> iterator = idSet.iterator();
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        operateOption.setVariableValue("isStrict", String.valueOf(Boolean.FALSE));
        operateOption.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
        log.info("QWBLOGidSet:" + idSet.toString() + "createOrgIdMap:" + createOrgIdMap.toString() + "opName:" + opName);
        while (iterator.hasNext()) {
            //批量处理一个组织的单据
            Long createOrgId = iterator.next();
            operateOption.setVariableValue("createOrg", createOrgId + "");
            List<Object> supplierPks = createOrgIdMap.get(createOrgId);
            //删除关联字段
            clearRefBdSupplierInfo(new ArrayList<DynamicObject>(), supplierPks);
            OperationResult supplierOpResult = OperationServiceHelper.executeOperate(opName, "bd_supplier",
                    supplierPks.toArray(), operateOption.copy());
            //对执行成功的供应商再删除
            supplierOpResult = OperationServiceHelper.executeOperate("delete", "bd_supplier",
                    supplierOpResult.getSuccessPkIds().toArray(), operateOption.copy());
            // Only delete failures are recorded, and the message value is the raw error list, not
            // a String. A later org's failure overwrites an earlier one, while a later success
            // leaves the failure in place.
            if (!supplierOpResult.isSuccess()) {
                log.info("unaudit has succeed,but delete bd_supplier failed");
                resultMap.put("succed", Boolean.FALSE);
                resultMap.put("message", supplierOpResult.getAllErrorOrValidateInfo());
            }
        }
        return resultMap;
    }


    /**
     * Persists the registrations whose references were already cleared, then sets supplier and
     * bizpartner to 0 on every srm_user pointing at the given supplier ids. The list is also
     * passed when empty, and the in-filter then uses an empty list.
     */
    private static void clearRefBdSupplierInfo(List<DynamicObject> supplierregObjs, List<Object> supplierDeletePks) {
        //保存已置空供应商引用的注册供应商
        if (!supplierregObjs.isEmpty()) {
            SaveServiceHelper.save(supplierregObjs.toArray(new DynamicObject[0]));
        }
        //置空注册用户上的供应商和商务伙伴引用
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("srm_user",
                "id,supplier,bizpartner", new QFilter[] {new QFilter("supplier","in",supplierDeletePks)});
        if (dynamicObjects!=null && dynamicObjects.length>0){
            Arrays.stream(dynamicObjects).forEach(info->{
                info.set("supplier",0);
                info.set("bizpartner",0);
            });
            SaveServiceHelper.update(dynamicObjects);
        }
    }


    /**
     * 设置组织时,更新供应商角色
     * @param supplierregId 注册供应商id
     */
    public static Map<String, Object> updateSupplierUser(long supplierregId) {
        // Swaps a system user from the potential role to the supplier admin role for a
        // registration. The role org comes from getRootOrg. includeSub is true for strategies "5"
        // and "6", false for "1", "2" and "7", and unset otherwise. Role results are only logged,
        // so the returned map reports success whenever the registration exists.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        //默认成功
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");

        DynamicObject supplierObj = querySup(supplierregId, resultMap);
        if(Objects.isNull(supplierObj)) return resultMap;
        if (supplierObj == null) {
            return resultMap;
        }
        DynamicObject org = supplierObj.getDynamicObject("org");
        String account = supplierObj.getString("phone");
        // getBosUserPkIds matches phone or email without an enabled condition and returns at most
        // one id; when none matches, no role is touched.
        List<Long> bosUserPkIds = getBosUserPkIds(account);
        if (!bosUserPkIds.isEmpty()) {
            log.info("系统用户" + account + "已存在");

            Long rootOrgId = getRootOrg(org);


            if (bosUserPkIds.isEmpty()) {
                log.info("用户角色授权失败，组织获取失败或者用户创建失败。");
                resultMap.put("succed", Boolean.FALSE);
                resultMap.put("message", ResManager.loadKDString("用户角色授权失败，组织获取失败或者用户创建失败。", "SrmApproveUtil_12", "scm-srm-common",new Object[0]));
                return resultMap;
            }

            //待删除的角色
            List<String> roleList = new ArrayList<>();
            // The potential-supplier role is removed and the supplier admin role is granted. A
            // failed removal does not stop the grant.
            roleList.add(SrmRoleIdEnum.SUPPLIERPOTENTIAL.getRoleId());
            log.info("用户id" + bosUserPkIds + "根组织：" + rootOrgId);
            boolean clearAssignRole = setRoleAssignUser(roleList, null, false, rootOrgId, bosUserPkIds.get(0));
            if (clearAssignRole) {
                log.info("用户角色授权成功");
            }

            //为用户分配协同角色
            roleList.clear();
            roleList.add(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId());

            Map<Long, Boolean> orgInfo = new HashMap<>(1);//是否包含下级组织
            String ctrlStrategy = supplierObj.getString("ctrlstrategy");
            if ("5".equals(ctrlStrategy) || "6".equals(ctrlStrategy)) {
                orgInfo.put(rootOrgId, Boolean.TRUE);
            } else if ("1".equals(ctrlStrategy) || "2".equals(ctrlStrategy) || "7".equals(ctrlStrategy)) {
                orgInfo.put(rootOrgId, Boolean.FALSE);
            }

            log.info("用户id" + bosUserPkIds + "根组织：" + rootOrgId);

            boolean assignRole = setRoleAssignUser(roleList, orgInfo, true, rootOrgId, bosUserPkIds.get(0));
            if (assignRole) {
                log.info("用户角色授权成功");
            } else {
                log.info("用户角色授权失败");
            }


        }
        return  resultMap;
    }

    /**
     * @description 设置组织/商务伙伴时,更新供应商角色
     * @param supplierregId 供应商id
     * @param issuppcolla 协同账号 true/注册账号 false
     */
    public static Map<String, Object> updateSupplierUser(long supplierregId,Boolean issuppcolla) {
        // Resets the roles of the account's system user after org or business-partner changes. The
        // potential, admin and admin01 roles and the parameter potential roles are removed. One
        // admin role is granted together with the supradminroles parameter roles and the extension
        // roles. A licence is then assigned according to the grant result.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        //默认成功
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");

        DynamicObject supplierObj = querySup(supplierregId, resultMap);
        if(Objects.isNull(supplierObj)) return resultMap;
        if (supplierObj == null) {
            return resultMap;
        }
        DynamicObject org = supplierObj.getDynamicObject("org");
        String account = supplierObj.getString("phone");
        List<Long> bosUserPkIds = getBosUserPkIds(account);
        if (!bosUserPkIds.isEmpty()) {
            log.info("系统用户" + account + "已存在");

            Long rootOrgId = getRootOrg(org);


            if (bosUserPkIds.isEmpty()) {
                log.info("用户角色授权失败，组织获取失败或者用户创建失败。");
                resultMap.put("succed", Boolean.FALSE);
                resultMap.put("message", ResManager.loadKDString("用户角色授权失败，组织获取失败或者用户创建失败。", "SrmApproveUtil_12", "scm-srm-common",new Object[0]));
                return resultMap;
            }
        Map<Long, List<String>> assignInfo = new HashMap<>(1);

        //待删除的角色
        List<String> roleList = new ArrayList<>();
        roleList.add(SrmRoleIdEnum.SUPPLIERPOTENTIAL.getRoleId());
        roleList.add(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId());
        roleList.add(SrmRoleIdEnum.SUPPLIERADMIN01.getRoleId());

        assignInfo.put(rootOrgId, roleList);
        log.info("用户id" + bosUserPkIds + "根组织：" + rootOrgId);

        // The system-parameter potential roles are removed along with the three built-in roles, so
        // a user moving to admin keeps none of them.
        ArrayList<String> suppotentialroles = SrmCommUtil.getSysSrmRoleParam("suppotentialroles");
        if(!CollectionUtils.isEmpty(suppotentialroles)) {
            roleList.addAll(suppotentialroles);
        }
        // Admin membership must be read before the removal on the next line, which takes the admin
        // role away; read afterwards it would always be false.
        Boolean isadminRoleUser = isAdminRoleUser(bosUserPkIds.get(0));
        boolean clearAssignRole = setRoleAssignUser(roleList, null, false, rootOrgId, bosUserPkIds.get(0));
        if (clearAssignRole) {
            log.info("用户角色授权成功");
        }

        //为用户分配协同角色
        assignInfo.clear();
        roleList.clear();

        boolean assignRoleToRootorg = isAssignRoleToRootOrg();

        // Without root-org assignment, a registration account (issuppcolla false) that was not
        // already an admin gets SUPPLIERADMIN01; a collaboration account, or a user who already
        // held the admin role, gets SUPPLIERADMIN. issuppcolla is unboxed and must not be null.
        if (!assignRoleToRootorg) {
            if (!issuppcolla &&  !isadminRoleUser)  {
                roleList.add(SrmRoleIdEnum.SUPPLIERADMIN01.getRoleId());
            } else {
                roleList.add(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId());
            }
        } else {
            roleList.add(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId());
        }

        roleList.addAll(getUserRole("supapprove"));
        //去掉重复角色
        roleList = roleList.stream().distinct().collect(Collectors.toList());

        String ctrlStrategy = supplierObj.getString("ctrlstrategy");
        // Strategy "5" or root-org assignment moves the grant to the root org.
        if ("5".equals(ctrlStrategy) || assignRoleToRootorg) {
            rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        }

        assignInfo.put(rootOrgId, roleList);

        //是否包含下级组织
        Map<Long, Boolean> orgInfo = new HashMap<>(1);
        // includeSub is true for root-org assignment or strategies "5" and "6", false for "1", "2"
        // and "7", and absent for any other strategy unless the extension supplies it.
        if (!assignRoleToRootorg && !"5".equals(ctrlStrategy) && !"6".equals(ctrlStrategy)) {
            if ("1".equals(ctrlStrategy) || "2".equals(ctrlStrategy)|| "7".equals(ctrlStrategy)) {
                orgInfo.put(rootOrgId, Boolean.FALSE);
            }
        }else {
            orgInfo.put(rootOrgId, Boolean.TRUE);
        }

        getUserRoleExt(assignInfo,orgInfo,"supapprove");

        log.info("用户id" + bosUserPkIds + "根组织：" + rootOrgId);

        boolean assignRole = setRoleAssignUser(roleList, orgInfo, true, rootOrgId, bosUserPkIds.get(0));
        // The licence is chosen by account type and is granted only when the role assignment
        // succeeded; the returned map is not changed either way.
        assignLicence(assignRole,bosUserPkIds,issuppcolla);
        }
        return  resultMap;
    }

    // 从系统参数获取角色
    private static List<String> getUserRole(String bizKey) {
        // Maps the business key to a system role parameter: "supplierreg" reads suppotentialroles
        // and "supapprove" reads supradminroles. Any other key returns an empty list.
        List<String> roleList = new ArrayList<>();
        if(bizKey.equals("supplierreg")){
            roleList = SrmCommUtil.getSysSrmRoleParam("suppotentialroles");
        }else if(bizKey.equals("supapprove")){
            roleList = SrmCommUtil.getSysSrmRoleParam("supradminroles");
        }
        return roleList;
    }

    // 扩展点分配角色
    private static void getUserRoleExt(Map<Long, List<String>>assignInfo,Map<Long, Boolean> orgInfo,String bizKey) {
        // 1.创建默认插件实例
        ISrmAssignUserRoleService defPlugin = new SrmAssignUserRoleService();
        // 2.创建PluginProxy插件代理类实例
        PluginProxy<ISrmAssignUserRoleService> pluginProxy = PluginProxy.create(defPlugin, ISrmAssignUserRoleService.class,"SCM_SRM_ASSIGNUSERROLE_EXT", null);
        // 3.执行/调用相关方法
        pluginProxy.callReplaceIfPresent(service -> {
            // The extension's maps are merged with putAll, so an entry for an org already present
            // replaces the caller's roles or includeSub for that org. Null or empty maps are
            // skipped.
            Map<Long, List<String>> userRoleExt = service.getUserRoleExt(bizKey);
            if(userRoleExt!=null && !userRoleExt.isEmpty()){
                assignInfo.putAll(userRoleExt);
            }
            Map<Long, Boolean> subOrgInfo = service.getSubOrgInfo(bizKey);
            if(subOrgInfo!=null && !subOrgInfo.isEmpty()){
                orgInfo.putAll(subOrgInfo);
            }
            return null;
        });
    }



    /**
     * 是否是管理员用户
     * @param userId 用户id
     * @return 判断结果
     */
    public static Boolean isAdminRoleUser(Long userId) {
        // True only when the user's current roles include SUPPLIERADMIN; an empty or null role set
        // gives false.
        boolean isAdmin = false;
        Set<String> rolesByUser = PermissionServiceHelper.getRolesByUser(userId);
        //用户拥有管理员角色
        if(!CollectionUtils.isEmpty(rolesByUser) && rolesByUser.contains(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId())){
            isAdmin = true;
        }
        return isAdmin;
    }

    /**
     * 分配用户许可
     * @param assignRole 角色是否分配成功
     * @param userId 用户id
     * @param issuppcolla 是否协同账号
     */
    public static void assignLicence(boolean assignRole,List<Long> userId,Boolean issuppcolla){

        // 按角色包含的实体分配许可
        if(assignRole){
            // A collaboration account is licensed for the entities in SUPPLIERADMIN's permissions,
            // and any other account for those in SUPPLIERADMIN01's. The entities are registered
            // under one fixed business-app key. Only the first user id is licensed, and a role
            // with no entities adds nothing.
            if(issuppcolla){
                ArrayList<String> entiys = roleIsIncludeEntity(SrmRoleIdEnum.SUPPLIERADMIN.getRoleId());
                if(!CollectionUtils.isEmpty(entiys)) {
                    Map<String, List<String>> bizAppAndObjInfo = new HashMap<>(12);
                    bizAppAndObjInfo.put("eae607fb000152ac", entiys);
                    log.info("assignLicence parmas : " + bizAppAndObjInfo.toString() + " userid :"+userId.toString());
                    LicenseServiceHelper.addUserLicGroupByBizAppAndBizObj(userId.get(0), bizAppAndObjInfo);
                }
            }else {
                ArrayList<String> entiys = roleIsIncludeEntity(SrmRoleIdEnum.SUPPLIERADMIN01.getRoleId());
                if(!CollectionUtils.isEmpty(entiys)) {
                    Map<String, List<String>> bizAppAndObjInfo = new HashMap<>(12);
                    bizAppAndObjInfo.put("eae607fb000152ac", entiys);
                    log.info("assignLicence parmas : " + bizAppAndObjInfo.toString() + " userid :"+userId.toString());
                    LicenseServiceHelper.addUserLicGroupByBizAppAndBizObj(userId.get(0), bizAppAndObjInfo);
                }
            }
        }else {
            log.info("用户角色授权失败");
        }


    }

    /**
     * Collects roleperm.entity from every perm_roleperm row of the role in query order; duplicates
     * are kept, and no rows give an empty list.
     */
    public static ArrayList<String>roleIsIncludeEntity(String roleId){
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("perm_roleperm",
                "id,roleperm.entity",new QFilter[]{new QFilter("roleid","=",roleId)});
        ArrayList<String> rolepermEntity = new ArrayList<>(12);
        if(!CollectionUtils.isEmpty(dynamicObjects)){
            for(DynamicObject dynamicObject: dynamicObjects){
                String entity = dynamicObject.getString("roleperm.entity");
                rolepermEntity.add(entity);
            }
        }
        return rolepermEntity;
    }


    /**
     * Uses the same order of choice as in getSupPerssion: the given org, then the root org for
     * users with all-org permission, then the first permitted org, and finally the root org. The
     * permission lookup runs even when an org is given.
     */
    private static Long getRootOrg(DynamicObject org) {
        Long rootOrgId = null;
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getUserHasPermOrgs(Long.parseLong(RequestContext.get().getUserId()));
        if(org != null){
            rootOrgId = org.getLong("id");
        } else if (hasPermOrgResult.hasAllOrgPerm()) {
            rootOrgId = OrgUnitServiceHelper.getRootOrgId();
            log.info("根组织1："+rootOrgId);
        }else{
            List<Long> hasPermOrgs = hasPermOrgResult.getHasPermOrgs();
            if(hasPermOrgs.isEmpty()){
                rootOrgId = OrgUnitServiceHelper.getRootOrgId();
                log.info("根组织2："+rootOrgId);
            }else{
                rootOrgId = hasPermOrgs.get(0);
                log.info("根组织3："+rootOrgId);
            }
        }
        return rootOrgId;
    }

    /**
     * Loads the registration's user-related fields. A missing registration returns null and leaves
     * succed true with an explanatory message, so callers stop without reporting a failure.
     */
    private static DynamicObject querySup(long supplierregId, Map<String, Object> resultMap) {
        String selectFields = "id,org,supplier,number,name,bizpartner,linkman,newphone,newemail,phone,email,societycreditcode,ctrlstrategy";
        DynamicObject supplierObj =
                QueryRecordUtil.queryRecordSet("srm_supplier", selectFields, "id", supplierregId, null,
                        null, null, null, null, null, null, "loadOne", null);
        if (supplierObj == null) {
            resultMap.put("succed", Boolean.TRUE);
            resultMap.put("message", ResManager.loadKDString("注册供应商信息为空无法生成用户。", "SrmApproveUtil_7", "scm-srm-common",new Object[0]));
            log.info("注册供应商信息为空无法生成用户。" + SerializationUtils.toJsonString(supplierObj));
            return null;
        }
        return supplierObj;
    }

    /**
     * Searches bos_user by phone or email equal to the account, with no enabled condition,
     * returning at most the first id by id order.
     */
    private static List<Long> getBosUserPkIds(String account) {
        QFilter qFilter = null;
        if (!account.trim().isEmpty()) {
            qFilter = new QFilter("phone", "=", account)
                    .or(new QFilter("email", "=", account));

        }
        List<Long> bosUserPkIds = new ArrayList<>(1);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "bos_user", "id", new QFilter[] {
                qFilter }, "id", 1)) {
            dataSet.forEach(row -> {
                bosUserPkIds.add(row.getLong("id"));
            });
        }
        return bosUserPkIds;
    }

    /**
     * 补充供应商档案单据上的商务伙伴
     * @param supplierId 供应商id
     * @param name 供应商名称
     * @return 更新结果
     */
    public static Map<String, Object> updateBillBizpartner(long supplierId, String name) {
        // Looks up a bd_supplier with the given name under the registration's org. It then fills
        // that supplier's business partner into six SRM bill types belonging to the registration,
        // touching only bills whose bizpartner is 0 or null. No matching master supplier returns
        // success without changes; one without a business partner returns a failure.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        //默认成功
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");
        DynamicObject srm_supplier = QueryServiceHelper.queryOne("srm_supplierreg", "org.id", new QFilter[] { new QFilter("id", "=", supplierId) });
        long org=srm_supplier.getLong("org.id");
        DynamicObject formmalSupObj = QueryRecordUtil.queryRecordSet("bd_supplier", "id,bizpartner", "name", name, "createorg", org, null, null, null, null, null, "loadOne", null);
        if(formmalSupObj == null) {
            return resultMap;
        }
        long bizpartnerId = SrmCommonUtil.getPkValue(formmalSupObj.getDynamicObject("bizpartner"));

        if(bizpartnerId == 0) {
            //没有获取到商务伙伴
            resultMap.put("succed", Boolean.FALSE);
            resultMap.put("message", ResManager.loadKDString("注册供应商的商务伙伴为空，可能是生成正式供应商失败，没有回写商务伙伴。", "SrmApproveUtil_8", "scm-srm-common",new Object[0]));
            return resultMap;
        }

        // The filter selects bills of this registration whose business partner is missing, either
        // 0 or null, so bills that already carry a partner are not overwritten.
        QFilter[] qfilters = {new QFilter("supplier","=",supplierId).and(new QFilter("bizpartner","=",0).or("bizpartner","=",null))};

        updateRowBizpartner("srm_aptitudeexam",qfilters,bizpartnerId);
        updateRowBizpartner("srm_sceneexam",qfilters,bizpartnerId);
        updateRowBizpartner("srm_samplenotify",qfilters,bizpartnerId);
        updateRowBizpartner("srm_sampleexam",qfilters,bizpartnerId);
        updateRowBizpartner("srm_materialexam",qfilters,bizpartnerId);
        updateRowBizpartner("srm_supapprove",qfilters,bizpartnerId);

        return resultMap;
    }


    /**
     * Loads only the bizpartner field of the matching rows, sets the partner id on each and saves
     * them directly; no rows means no save.
     */
    public static void updateRowBizpartner(String metaData,QFilter[] qfilters,long bizpartnerId) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(metaData,
                "bizpartner", qfilters);
        if(rows==null || rows.length ==0 ) {
            return ;
        }
        for(DynamicObject row : rows){
            row.set("bizpartner_id",bizpartnerId);
        }
        SaveServiceHelper.save(rows);
    }

    /**
     * 禁用供应商及其用户
     *
     * @param supplierId 注册供应商id
     */
    @Deprecated
    public static Map<String, Object> disenableSupplier(String supplierId) {
        // Disables a registration and everything linked to it by plain saves, with no operations.
        // A valid category change bill for the supplier stops the whole process. Otherwise it
        // disables, in order, the registration, the first srm_user with the same credit code, the
        // linked master supplier and every supplier user of the linked business partner.
        Map<String, Object> resultMap = new HashMap<String, Object>();
        //默认成功
        resultMap.put("succed", Boolean.TRUE);
        resultMap.put("message", "");

        //存在有效的品类变更单时不处理
        DynamicObject obj = QueryRecordUtil.queryRecordSet("srm_categorychg", "id", "supplier", Long.valueOf(supplierId),
                "auditstatus", SrmCategoryEnum.VALID.getVal(), null,
                null, null, null, "and", "queryOne", null);
        if (obj != null) {
            return resultMap;
        }
        long bd_supplierId = 0;
        long bd_bizpartnerId = 0;
        //1、先修改srm_supplier
        String creditcode = null;
        DynamicObject regSupplierObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(supplierId), "srm_supplier");
        if(regSupplierObj != null) {
            regSupplierObj.set("enable", "0");
            SaveServiceHelper.save(new DynamicObject[]{regSupplierObj});
            creditcode = regSupplierObj.getString("societycreditcode");
            bd_supplierId = SrmCommonUtil.getPkValue(regSupplierObj.getDynamicObject("supplier"));
            bd_bizpartnerId = SrmCommonUtil.getPkValue(regSupplierObj.getDynamicObject("bizpartner"));
        }

        //2、更新禁用srm_user
        if (creditcode != null) {
            DynamicObject regUserObj = QueryRecordUtil.queryRecordSet("srm_user", "enable", "creditno", creditcode, null, null, null, null, null, null, null, "loadOne", null);
            if (regUserObj != null) {
                regUserObj.set("enable", "0");
                SaveServiceHelper.save(new DynamicObject[]{regUserObj});
            }
        }

        //3、更新禁用主数据供应商
        if(bd_supplierId > 0) {
            DynamicObject supplierObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(bd_supplierId), "bd_supplier");
            if(supplierObj != null) {
                supplierObj.set("enable", "0");
                SaveServiceHelper.save(new DynamicObject[]{supplierObj});
            }

        }
        //4、更新禁用供应商用户
        if(bd_bizpartnerId > 0) {
            QFilter filter = new QFilter("bizpartner", "=", bd_bizpartnerId);
            QFilter[] filters = new QFilter[]{filter};
            String selectFields = "number,name,creator,enable,type,email,isadmin,user,usertype,bizpartnertype,customer,billstatusfield,disabledate,disabler,createtime,modifytime,modifier,status,masterid";
            DynamicObject[] users = BusinessDataServiceHelper.load("pur_supuser", selectFields , filters);
            if(users != null) {
                for(int i=0;i<users.length;i++){
                    users[i].set("enable", "0");
                }
                SaveServiceHelper.save(users);
            }
        }

        return resultMap;
    }

    @Deprecated
    public static void updateSysSupStatus(DynamicObject[] newDyo) {
        // Re-enables bd_supplier records whose number matches the supplier number on any input row
        // and which are currently disabled. Rows with no supplier are skipped, and nothing is
        // saved when none match.
        Set<String> numberSet = new HashSet<>();
        for(DynamicObject dyn : newDyo) {
            if(null != dyn.getDynamicObject("supplier")) {
                numberSet.add(dyn.getDynamicObject("supplier").getString("number"));
            }
        }
        QFilter prodfilter = new QFilter("number", "in", numberSet);
        prodfilter.and(new QFilter("enable", "=", 0));
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("bd_supplier",
                "id,number,societycreditcode,enable,ctrlstrategy", new QFilter[] { prodfilter });
        if(supplierArr.length <= 0) {
            return;
        }
        for (DynamicObject supplier : supplierArr) {
            supplier.set("enable", 1);
        }
        SaveServiceHelper.save(supplierArr);
    }

    @Deprecated
    public static void updateSrmSupStatus(DynamicObject[] newDyo) {
        // Does the same as updateSysSupStatus, but on srm_supplier records with matching numbers.
        Set<String> numberSet = new HashSet<>();
        for(DynamicObject dyn : newDyo) {
            if(null != dyn.getDynamicObject("supplier")) {
                numberSet.add(dyn.getDynamicObject("supplier").getString("number"));
            }
        }
        QFilter prodfilter = new QFilter("number", "in", numberSet);
        prodfilter.and(new QFilter("enable", "=", 0));
        DynamicObject[] supplierArr = BusinessDataServiceHelper.load("srm_supplier",
                "id,number,societycreditcode,enable", new QFilter[] { prodfilter });
        if(supplierArr.length <= 0) {
            return;
        }
        for (DynamicObject supplier : supplierArr) {
            supplier.set("enable", 1);
        }
        SaveServiceHelper.save(supplierArr);
    }

    /**
     * 启用正式供应商
     *
     * @param srmSupplierPkIds 注册供应商id
     */
    public static void updateSupplierEnableStatus(List<Long> srmSupplierPkIds) {
        // Enables the given registrations and then their linked master suppliers. Master suppliers
        // that are already enabled are dropped first, so only disabled ones are sent to the enable
        // step. That step goes through the distributed-transaction service when ECServiceSwitch is
        // open, and locally otherwise. Temporary-supplier validity is closed for the registrations
        // in both cases.
        List<Long> supplierPkIds = new ArrayList<>(srmSupplierPkIds.size());
        //查询srm_supplier关联supplier;
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "srm_supplier", "id,enable,supplier", new QFilter[]{new QFilter("id", "in", srmSupplierPkIds)}, "id")) {
            dataSet.forEach(row -> {
                supplierPkIds.add(row.getLong("supplier"));
            });
        }
        //启用注册供应商
        OperationServiceHelper.executeOperate("enable", "srm_supplier", srmSupplierPkIds.toArray(), OperateOption.create());
        //只处理未启用的主数据供应商
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "bd_supplier", "id,enable", new QFilter[] { new QFilter("id", "in", supplierPkIds) },
                "id")) {
            dataSet.forEach(row -> {
                Long supplier = row.getLong("id");
                if (row.getBoolean("enable")) {
                    // supplier is a boxed Long, so List.remove(Object) removes the matching value
                    // rather than an element by index.
                    supplierPkIds.remove(supplier);
                }
            });
        }

        if (!supplierPkIds.isEmpty()) {
            if (ECServiceSwitch.isOpened()) {
                CommonParam commonParam = new CommonParam();
                commonParam.put("businesskeys", supplierPkIds);
                ECServiceHelper.execute("srm_supapprove_audit", "bdSupplierEnable", "scm", "srm",
                        "SupplierEnableService", commonParam);
            } else {
                updateSupplierStatus(supplierPkIds, true);
            }
        }
        //关闭临时供应商有效期
        supplierTempExpiry(srmSupplierPkIds);
    }

    /**
     * Closes temporary-supplier validity either through the distributed-transaction service or
     * locally without rollback, depending on ECServiceSwitch.
     */
    private static void supplierTempExpiry(List<Long> srmSupplierPkIds) {
        if (ECServiceSwitch.isOpened()) {
            CommonParam commonParam = new CommonParam();
            commonParam.put("businesskeys", srmSupplierPkIds);
            ECServiceHelper.execute("srm_supapprove_audit", "supapprovetempDisable", "scm", "srm",
                    "SupplierTempDisableService", commonParam);
        } else {
            updateSupplierTempExpiry(srmSupplierPkIds, false);
        }
    }

    /**
     * Selects the temporary-supplier bills of these registrations with billstatus C and tempstatus
     * B; a null or empty list does nothing.
     */
    public static void updateSupplierTempExpiry(List<Long> srmSupplierPkIds, boolean roolback) {
        if (srmSupplierPkIds != null && !srmSupplierPkIds.isEmpty()) {
            QFilter qFilter = new QFilter("supplier", "in", srmSupplierPkIds);
            qFilter.and("billstatus", "=", "C");
            qFilter.and("tempstatus", "=", "B");
            updateSupplierTempExpiry(qFilter, roolback);
        }
    }

    /**
     * 恢复主数据供应商状态并执行审核
     * @param supStatusMap 主数据供应商id与待恢复的供应商状态id
     */
    public static void tempSupplierExecBdSupplierAudit(Map<Long, Long> supStatusMap) {
        // Writes the saved lifecycle status back onto each master supplier and sets its status to
        // B. It then audits them all in one operation with validation, warnings and permission
        // checks skipped. Ids that load as null or are missing from the map are skipped, and an
        // audit failure is only logged.
        if (!supStatusMap.isEmpty()) {

            Set<Long> bdsupplierIds = new HashSet<>(16);

            for (Map.Entry<Long, Long> entry : supStatusMap.entrySet()) {
                Long key = entry.getKey();
                bdsupplierIds.add(key);
            }

            Map<Object, DynamicObject> bd_suppliers =
                    BusinessDataServiceHelper.loadFromCache(bdsupplierIds.toArray(new Object[bdsupplierIds.size()]),
                            "bd_supplier");

            List<DynamicObject> bdsupplierList = new ArrayList<>(10);
            for (Map.Entry<Object, DynamicObject> entry : bd_suppliers.entrySet()) {
                DynamicObject bd_supplier = entry.getValue();
                if (bd_supplier != null && supStatusMap.get(bd_supplier.getLong("id")) != null) {
                    //恢复保存的供应商状态
                    bd_supplier.set("supplier_status_id", supStatusMap.get(bd_supplier.getLong("id")));
                    bd_supplier.set("status", "B");
                    bdsupplierList.add(bd_supplier);
                }
            }

            if (!bdsupplierList.isEmpty()) {

                SaveServiceHelper.update(bdsupplierList.toArray(new DynamicObject[bdsupplierList.size()]));
                //清除缓存
                BusinessDataServiceHelper.removeCache(bdsupplierList.get(0).getDynamicObjectType());

                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
                operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
                operateOption.setVariableValue("ignorewarn", String.valueOf(Boolean.TRUE));
                operateOption.setVariableValue("skipCheckDataPermission", String.valueOf(Boolean.TRUE));

                OperationResult auditResult = OperationServiceHelper.executeOperate("audit",
                        "bd_supplier", bdsupplierList.toArray(new DynamicObject[bdsupplierList.size()]),
                        operateOption.copy());

                if (!auditResult.isSuccess()) {
                    log.info("触发供应商审核失败：" + auditResult.getMessage() + auditResult.getAllErrorOrValidateInfo());
                }
            }
        }
    }

    /**
     * 终止临时供应商有效期，回滚时将注册供应商转为潜在供应商
     * @param qFilter 临时供应商过滤条件
     * @param roolback 是否回滚
     */
    public static void updateSupplierTempExpiry(QFilter qFilter, boolean roolback) {

        // Ends the matching temporary-supplier bills by setting tempstatus to C and remaindate to
        // 0. With roolback, their registrations are also set back to potential status. The
        // execbdsupplieraudit operation then runs on the bills unless the new EAS sync is on with
        // its configuration present and this is not a rollback; a rollback always runs it.
        DynamicObject[] tempsuppliers = BusinessDataServiceHelper.load(
                        "srm_supapprovetemp", "id,tempstatus,remaindate,supplier", qFilter.toArray());

        if (tempsuppliers != null && tempsuppliers.length > 0) {

            for (DynamicObject temp : tempsuppliers) {
                temp.set("tempstatus", "C");
                temp.set("remaindate", 0);
            }
            if (roolback) {
                //临时供应商转为潜在供应商
                Set<Long> supplierIdSet = new HashSet<>(16);
                for (DynamicObject tempsupplier : tempsuppliers) {
                    long supplierId = tempsupplier.getLong("supplier.id");
                    supplierIdSet.add(supplierId);
                }

                DynamicObject[] srm_suppliers = BusinessDataServiceHelper.load("srm_supplier",
                        "id,supplier_status", new QFilter[] { new QFilter("id", "in", supplierIdSet) });
                for (DynamicObject srm_supplier: srm_suppliers) {
                    srm_supplier.set("supplier_status", SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL);
                }
                SaveServiceHelper.update(srm_suppliers);
            }

            SaveServiceHelper.update(tempsuppliers);
            DynamicObject config = QueryServiceHelper.queryOne("pur_updateparamconfig", "paramvalue",
                    new QFilter[]{new QFilter("paramkey", "=", "newsyneassupplier")});
            String isuseeasnew = "N";
            if (config != null) {
                isuseeasnew = config.getString("paramvalue");
            }
            // For example, "Y" with configuration and roolback false skips the operation; "N", a
            // missing configuration or roolback true runs it.
            if (!"Y".equals(isuseeasnew) || !ApiConfigUtil.hasEASScmConfig() || roolback) {
                OperationServiceHelper.executeOperate( "execbdsupplieraudit", "srm_supapprovetemp", tempsuppliers, null);
            }
        }
    }


    /**
     * 停用供应商状态
     *
     * @param srmSupplierPkIds 注册供应商id
     */
    public static void updateSupplierDisableStatus(List<Long> srmSupplierPkIds) {
        // Disables the given registrations and then those linked master suppliers that are still
        // enabled, either through the distributed-transaction service or locally, depending on
        // ECServiceSwitch.
        List<Long> supplierPkIds = new ArrayList<>(srmSupplierPkIds.size());
        //查询srm_supplier关联supplier;
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "srm_supplier", "id,enable,supplier", new QFilter[]{new QFilter("id", "in", srmSupplierPkIds)}, "id")) {
            dataSet.forEach(row -> {
                supplierPkIds.add(row.getLong("supplier"));
            });
        }
        // 禁用注册供应商
        OperationResult disableSrmSupplier = OperationServiceHelper.executeOperate("disable", "srm_supplier",
                srmSupplierPkIds.toArray(), OperateOption.create());
        log.info(disableSrmSupplier.getMessage());
        //只处理已启用的主数据供应商
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "bd_supplier", "id,enable", new QFilter[]{new QFilter("id", "in", supplierPkIds)}, "id")) {
            dataSet.forEach(row -> {
                Long supplier = row.getLong("id");
                if (!row.getBoolean("enable")) {
                    supplierPkIds.remove(supplier);
                }
            });
        }
        if (!supplierPkIds.isEmpty()) {
            if (ECServiceSwitch.isOpened()) {
                CommonParam commonParam = new CommonParam();
                commonParam.put("businesskeys", supplierPkIds);
                ECServiceHelper.execute("srm_supquit_audit", "bdSupplierDisable", "scm", "srm",
                        "SupplierDisableService", commonParam);
            } else {
                //在无事务环境中禁用主数据供应商
                try (TXHandle h = TX.notSupported()) {
                    updateSupplierStatus(supplierPkIds, false);
                }
            }
        }
    }


    /**
     * 修改供应商状态为退出
     * @param srmSupplierPkIds 注册供应商id
     */
    public static void updateSupplierStatus(List<Long> srmSupplierPkIds) {
        //修改注册供应商
        DynamicObject[] srm_suppliers = BusinessDataServiceHelper.load("srm_supplier", "id,status,useorg,number,org,enable,supplier,supplier_status,createorg,ctrlstrategy,lastupdateuser,lastupdatetime",
                new QFilter[]{new QFilter("id", "in", srmSupplierPkIds)});
        // Sets both the registrations and their linked master suppliers to the quit status with
        // direct saves. The master records are saved outside the caller's transaction.
        List<Long> bdSupplierIds = new ArrayList<>(10);
        for (DynamicObject srm_supplier : srm_suppliers) {
            //修改状态为：供应商退出
            srm_supplier.set("supplier_status", SupplierLifeCycleConstant.SUPSTATUS_QUIT);
            bdSupplierIds.add(srm_supplier.getLong("supplier.id"));
        }
        SaveServiceHelper.save(srm_suppliers);
        //修改主数据供应商
        try (TXHandle h = TX.notSupported()) {
            DynamicObject[] bd_suppliers = BusinessDataServiceHelper.load("bd_supplier",
                    "id,status,enable,bankaccount,supplier_status",
                    new QFilter[]{new QFilter("id", "in", bdSupplierIds)});
            for (DynamicObject bd_supplier : bd_suppliers) {
                bd_supplier.set("supplier_status", SupplierLifeCycleConstant.SUPSTATUS_QUIT);
            }
            SaveServiceHelper.save(bd_suppliers);
        }
    }
    /**
     * 启用或停用主数据供应商
     *
     * @param supplierPkIds 主数据供应商id
     * @param enableFlag true启用，false停用
     */
    public static void updateSupplierStatus(List<Long> supplierPkIds, boolean enableFlag) {
        // Runs the enable or disable operation on the given master suppliers with the permission
        // check skipped. A failure that carries an error list throws KDBizException with the first
        // error only; a failure without that list is just logged.
        String status = enableFlag ? "enable" : "disable";
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
        OperationResult changeResult = OperationServiceHelper.executeOperate(status, "bd_supplier",
                supplierPkIds.toArray(), operateOption.copy());
        if (!changeResult.isSuccess() && changeResult.getAllErrorOrValidateInfo() != null) {
            throw new KDBizException(ResManager.loadKDString("主数据供应商禁用失败，原因：{0}", "SrmApproveUtil_33", "scm-srm-common",new Object[]{changeResult.getAllErrorOrValidateInfo().get(0).toString()}));
        }
        log.info(changeResult.getMessage());
    }


    /**
     * 同步EAS供应商状态
     *
     * @param billInfoMap 同步参数
     */
    public static void updateEASSupStatus(Map<String, Object> billInfoMap) {
        // Wraps the sync arguments under "data" with code "200" and makes the call outside any
        // current transaction. Any exception is only logged, so callers never see a failed sync.
        Map<String, Object> param = new HashMap<>();
        param.put("data", billInfoMap);
        param.put("code", "200");
        log.error("###updateEASSupStatus=" + param);
        try {
            try (TXHandle txHandler = TX.notSupported()) {
                ApiUtil.srmSupplierOperateEasSupplier(param);
            }
        } catch (Exception e) {
            log.error("###updateEASSupStatus=" + e.getMessage());
        }
    }



    /**
     * 更新供应商用户上的信用代码
     * @param phone 手机号
     * @param code 信用代码
     */
    public static void updateUserCreditno(String phone, String code) {
        // Sets creditno on the srm_user whose number equals the given phone; when no such user
        // exists, nothing happens.
        String selects = "id,creditno,number";
        DynamicObject userDy = BusinessDataServiceHelper.loadSingle("srm_user", selects, new QFilter[] {new QFilter("number", "=", phone)});

        if (Objects.nonNull(userDy)) {
            userDy.set("creditno", code);
            SaveServiceHelper.update(userDy);
        }
    }




    /**
     * 更新协同供应商
     * @param aptitudeId 资质认证单
     * @param bdsupId 正式供应商
     */
    public static void updateBdSupplierIssuppcolla(Long aptitudeId, Long bdsupId) {
        // Copies the issuppcolla flag from the qualification bill to the master supplier only when
        // it is true; a false flag never clears the supplier's value.
        DynamicObject aptitudeDy = QueryServiceHelper.queryOne("srm_aptitudeexam", "id,issuppcolla",
                new QFilter[] {new QFilter("id", "=", aptitudeId)});
        if (Objects.nonNull(aptitudeDy)) {
            boolean issuppcolla = aptitudeDy.getBoolean("issuppcolla");
            DynamicObject supplier = BusinessDataServiceHelper.loadSingle(bdsupId,
                    EntityMetadataCache.getDataEntityType("bd_supplier"));
            if (issuppcolla && Objects.nonNull(supplier)) {
                // 更新正式供应商issuppcolla字段
                supplier.set("issuppcolla", issuppcolla);
                SaveServiceHelper.update(supplier);
            }
        }
    }

    /**
     * Delegates with a registration id of 0.
     */
    public static void setDefaultBdSupplierValue(DynamicObject supplier) {
        setDefaultBdSupplierValue(supplier,0L);
    }
    /*设置默认值*/
    public static void setDefaultBdSupplierValue(DynamicObject supplier,Long regSupplierId) {
        // Runs only when the registration row exists. The delivery, invoice and receiving supplier
        // references are each set to the supplier itself when empty. The control strategy is the
        // one configured for bd_supplier under the supplier's org, or "5" when none is configured.
        DynamicObject srmSupplier = QueryServiceHelper.queryOne("srm_supplier", "type,idcard", new QFilter[]{new QFilter("id", "=", regSupplierId)});
        if (srmSupplier == null) {
            return;
        }
        Object deliversupplier = supplier.get("deliversupplierid");
        Object invoicesupplier = supplier.get("invoicesupplierid");
        Object receivingsupplier = supplier.get("receivingsupplierid");
        if (Objects.isNull(deliversupplier)) {
            supplier.set("deliversupplierid_id", supplier.getPkValue());
        }
        if (Objects.isNull(invoicesupplier)) {
            supplier.set("invoicesupplierid_id", supplier.getPkValue());
        }
        if (Objects.isNull(receivingsupplier)) {
            supplier.set("receivingsupplierid_id", supplier.getPkValue());
        }
        String defaultCtrlStrgy = "5";
        Long org = supplier.getLong("org.id");
        if(org!=null){
            String bdCtrlStrgy =
                    BaseDataServiceHelper.getBdCtrlStrgy("bd_supplier", String.valueOf(org));
            if (bdCtrlStrgy != null && !bdCtrlStrgy.isEmpty()) {
                supplier.set("ctrlstrategy", bdCtrlStrgy);
            }else{
                supplier.set("ctrlstrategy", defaultCtrlStrgy);
            }
        }else{
            supplier.set("ctrlstrategy", defaultCtrlStrgy);
        }

    }
}
