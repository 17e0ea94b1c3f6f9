/*
 * Static helpers for sourcing forms. They read a base data name from cache and realign adjacent
 * score-range rows after a row is deleted. They guard F7 lookups so selection is cancelled until a
 * prerequisite field is filled, and work out which categories of an approved qualification review
 * are covered by passing inspection bills. They also pick last-modifier values with fallbacks,
 * read role ids from a cached application parameter, and check portal-component permissions,
 * throwing when none are held. The methods share no state beyond the logger; the F7 helpers fetch
 * the control when called but read the model only when the user opens the lookup.
 */
package kd.scm.srm.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 寻源类公共方法
 */
@SdkDeprecated
public class SrmCommUtil {

    /**
     * Used by getSysSrmRoleParam to record a failed parameter read and the role ids it returned.
     */
    private static Log log = LogFactory.getLog(SrmCommUtil.class);

    /**
     * 获取基础资料信息
     *
     * @param groupId
     * @param entityName
     */
    public static final String getBaseName(long groupId, String entityName) {

        StringBuilder content = new StringBuilder();
        // Only the "name" field is loaded, and it comes from the cache rather than the database.
        DynamicObject obj =
                BusinessDataServiceHelper.loadSingleFromCache(groupId, entityName, "name");
        // A missing record yields the localized "not filled" text instead of null, so callers
        // always get a printable string.
        if (obj == null) {
            return ResManager.loadKDString("未填写", "SrmCommUtil_0", "scm-srm-common");
        }
        content.append(obj.getString("name"));
        return content.toString();
    }


    /**
     * @Description: 删除行时，自动规避错误（删除后自动调整)
     * @Return: void
     */
    public static void deleteRowRule(DynamicObjectCollection entryEntityRows, final String valueFrom, final String valueTo) {
        // A collection with zero or one row has no predecessor to align with, so nothing is
        // changed.
        if (entryEntityRows.getRowCount() <= 1) { //第一行，不需要处理
            return;
        }

        // Each row's upper bound (valueTo) is forced to equal the previous row's lower bound
        // (valueFrom), so the ranges stay contiguous. For example, rows 80–100, 60–80 and 0–60
        // lose the middle row; row 0–60 then gets valueTo 80, giving 80–100 and 0–80.
        for (int i = 1; i < entryEntityRows.size(); i++) {
            final BigDecimal beforeRowScorefrom = entryEntityRows.get(i - 1).getBigDecimal(valueFrom);
            final BigDecimal currentRowScoreto = entryEntityRows.get(i).getBigDecimal(valueTo);
            // compareTo ignores scale, so 80 and 80.00 count as equal and are left as they are.
            if (currentRowScoreto.compareTo(beforeRowScorefrom) != 0) {
                entryEntityRows.get(i).set(valueTo, beforeRowScorefrom);
            }
        }
    }

    /**
     * @Description: 供应商审查单号参照前提校验：供应商必录
     * @Return: void
     */
    public static void addAptitudeNoBeforeF7Listener(AbstractFormPlugin dataModelPlugin) {
        // The control is looked up at registration time, so this must run after the form's
        // controls exist; the lambda runs each time the aptitudeno lookup opens.
        BasedataEdit baseControl = dataModelPlugin.getControl("aptitudeno");
        baseControl.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            // Plugin, view and model are re-checked because they are read when the lookup opens,
            // not when the listener is added.
            if (dataModelPlugin == null || dataModelPlugin.getView() == null || dataModelPlugin.getView().getModel() == null) {
                return;
            }
            IFormView view = dataModelPlugin.getView();
            IDataModel model = view.getModel();
            // The supplier is read from the head data entity; if it is empty the lookup is
            // cancelled and a tip tells the user to choose a supplier first.
            DynamicObject suppler = model.getDataEntity().getDynamicObject("supplier");
            if (suppler == null) {
                dataModelPlugin.getView().showTipNotification(ResManager.loadKDString("供应商不能为空，请选择供应商。", "SrmCommUtil_1", "scm-srm-common"));
                beforeF7SelectEvent.setCancel(true);
            }
        });
    }

    /**
     * @Description: 送检单通知单号参照前提校验：资质审查单号必录
     * @Return: void
     */
    public static void addSampleExamBeforeF7Listener(AbstractFormPlugin dataModelPlugin) {
        BasedataEdit baseControl = dataModelPlugin.getControl("notifyno");
        baseControl.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            if (dataModelPlugin == null || dataModelPlugin.getView() == null || dataModelPlugin.getView().getModel() == null) {
                return;
            }
            IFormView view = dataModelPlugin.getView();
            IDataModel model = view.getModel();
            // The notifyno lookup is blocked in the same way until a qualification review number
            // (aptitudeno) has been chosen.
            DynamicObject aptitudeno = model.getDataEntity().getDynamicObject("aptitudeno");
            if (aptitudeno == null) {
                dataModelPlugin.getView().showTipNotification(ResManager.loadKDString("资质审查单号不能为空，请选择资质审查单。", "SrmCommUtil_2", "scm-srm-common"));
                beforeF7SelectEvent.setCancel(true);
            }
        });
    }

    /**
     * @Description: 控制必录性
     * @Return: void
     */
    public static void addValidatePreValueBeforeF7Listener(AbstractFormPlugin dataModelPlugin, String currentControl, String preControl) {
        BasedataEdit baseControl = dataModelPlugin.getControl(currentControl);
        baseControl.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            if (dataModelPlugin == null || dataModelPlugin.getView() == null || dataModelPlugin.getView().getModel() == null) {
                return;
            }
            // The prerequisite's edit control is used only for its display name; if preControl is
            // not a BasedataEdit on the form, edit is null and no check is made at all.
            BasedataEdit edit = dataModelPlugin.getControl(preControl);
            Object preValue = dataModelPlugin.getView().getModel().getValue(preControl);
            if (edit != null && preValue == null) {
                String nameValue = edit.getProperty().getDisplayName().getLocaleValue();
                StringBuilder stringBuilder = new StringBuilder();
                // The same display name fills both placeholders of the "cannot be empty, please
                // select" message.
                stringBuilder.append(ResManager.loadResFormat("%1不能为空，请选择%2。", "SrmCommUtil_3", "scm-srm-common", nameValue, nameValue));
                dataModelPlugin.getView().showTipNotification(stringBuilder.toString());
                beforeF7SelectEvent.setCancel(true);
            }
        });
    }

    /**
     * @Description:获取送检单或样品送检单的品目
     * @Return: java.util.Set<java.lang.Long>
     */
    public static Set<Long> getEntryCategory(String billType, Long aptitudeId) {
        // The result starts with every category on the approved qualification review; categories
        // whose entries are not covered by a passing bill are then removed.
        Set<Long> acCategoryIdSet = new HashSet(16);
        //送检单/样品送检单 测试结果 测试结果 合格
        QFilter qf = new QFilter("auditstatus", "=", "C");
        if (billType.equals("srm_sampleexam")) {
            qf = qf.and(new QFilter("entryentity.testresult", "=", "1"));
        } else if (billType.equals("srm_materialexam")) {
            qf = qf.and(new QFilter("tryresult", "=", "1"));
        }
        qf = qf.and(new QFilter("aptitudeno.id", "=", aptitudeId));

        //资质审查单
        DynamicObjectCollection aptitudeBill = QueryServiceHelper.query("srm_aptitudeexam", "entryentity.category.id,entryentity.material.id,entryentity.categorytype", new QFilter[]{new QFilter("billstatus", "=", "C").and(new QFilter("id", "=", aptitudeId))});


        // Entry fields are selected, so the query returns one row per bill entry rather than one
        // per bill.
        DynamicObjectCollection bizBills = QueryServiceHelper.query(billType, "entryentity.category.id,entryentity.material.id", new QFilter[]{qf});
        Set<Long> materialIdSet = new HashSet(16);
        Set<Long> categoryIdSet = new HashSet(16);


        // Material and category ids are pooled across all matching bills; which bill an id came
        // from does not matter.
        for (DynamicObject bizBill : bizBills) {
            //物料
            materialIdSet.add(bizBill.getLong("entryentity.material.id"));
            //品目
            categoryIdSet.add(bizBill.getLong("entryentity.category.id"));
        }

        for (DynamicObject dyo : aptitudeBill) {
            //品目
            Long categoryId = dyo.getLong("entryentity.category.id");
            // This first pass seeds the result with all review categories, without duplicates.
            acCategoryIdSet.add(categoryId);
        }

        for (DynamicObject dyo : aptitudeBill) {
            String categorytype = dyo.getString("entryentity.categorytype");
            Long categoryId = dyo.getLong("entryentity.category.id");

            // Entries of category type A are checked by material, all others by category. For
            // example, review entries (category 10, type A, material 5) and (category 20, other
            // type) checked against bills holding material 5 and category 30 give {10}.
            if ("A".equals(categorytype)) {//物料类
                Long materialId = dyo.getLong("entryentity.material.id");
                if (!materialIdSet.contains(materialId)) {
                    // Removal is by category id, so if two review entries share a category and
                    // either one fails, that category is dropped.
                    acCategoryIdSet.remove(categoryId);
                }

            } else {//品目类
                if (!categoryIdSet.contains(categoryId)) {
                    acCategoryIdSet.remove(categoryId);
                }
            }
        }

        return acCategoryIdSet;
    }

    /**
     * 说明：获取数据修改人和修改时间
     *
     * @param modifier
     * @param lastupdateuser
     * @param modifytime
     * @param lastupdatetime
     * @return java.util.HashMap<java.lang.String, java.lang.Object>
     */
    public static HashMap<String, Object> getModifyTimeAndModifer(DynamicObject modifier, DynamicObject lastupdateuser, Date modifytime, Date lastupdatetime) {
        // For each key the first non-null value wins: last-update value, then modifier value, then
        // the current user id or the current time. For example, lastupdateuser null and modifier
        // set gives modifier's primary key.
        HashMap<String, Object> result = new HashMap(2);
        if (Objects.nonNull(lastupdateuser)) {
            result.put("lastupdateuser", lastupdateuser.getPkValue());
        } else if (Objects.nonNull(modifier)) {
            result.put("lastupdateuser", modifier.getPkValue());
        } else {
            result.put("lastupdateuser", RequestContext.get().getCurrUserId());
        }

        if (Objects.nonNull(lastupdatetime)) {
            result.put("lastupdatetime", lastupdatetime);
        } else if (Objects.nonNull(modifytime)) {
            result.put("lastupdatetime", modifytime);
        } else {
            result.put("lastupdatetime", TimeServiceHelper.now());
        }
        return result;
    }

    /**
     * 获取系统参数的srm角色
     *
     * @param permRoleControl
     * @return java.util.ArrayList<java.lang.String>
     */
    public static ArrayList<String> getSysSrmRoleParam(String permRoleControl) {
        // The list is returned even when reading the parameter fails, so callers never get null.
        ArrayList<String> roleList = new ArrayList(12);
        try {
            // The parameter is read from cache at the root organization, using the fixed view type
            // and app id shown.
            AppParam appParam = new AppParam();
            appParam.setViewType("15");
            appParam.setAppId("XV1IC150UR4");
            appParam.setOrgId(OrgUnitServiceHelper.getRootOrgId());
            Map<String, Object> systemMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);

            // The value can arrive as a multi-base-data collection or as a list of maps; both
            // forms are handled below, and any other form yields an empty list.
            Object roleParam = systemMap.get(permRoleControl);

            //基础资料赋值
            if (Objects.nonNull(roleParam)) {
                if (roleParam instanceof MulBasedataDynamicObjectCollection) {
                    MulBasedataDynamicObjectCollection roleCollection = (MulBasedataDynamicObjectCollection) roleParam;

                    for (DynamicObject dynamicObject : roleCollection) {
                        // In the collection form, each role id is held in the fbasedataid_id
                        // field.
                        Object fbasedataid_id = dynamicObject.get("fbasedataid_id");
                        if (Objects.nonNull(fbasedataid_id)) {
                            roleList.add(fbasedataid_id.toString());
                        }
                    }
                }

                if (roleParam instanceof java.util.ArrayList) {
                    ArrayList<LinkedHashMap<String, Object>> roleMaps = (ArrayList) roleParam;

                    // In the map form, the id sits one level down, under fbasedataid then id;
                    // entries without it are skipped.
                    for (LinkedHashMap<String, Object> roleMap : roleMaps) {
                        Object fbasedataid = roleMap.get("fbasedataid");
                        if (!Objects.nonNull(fbasedataid)) {
                            continue;
                        }
                        if (fbasedataid instanceof java.util.LinkedHashMap) {
                            LinkedHashMap<String, Object> fbasedata = (LinkedHashMap) fbasedataid;

                            Object id = fbasedata.get("id");
                            if (Objects.nonNull(id)) {
                                roleList.add(id.toString());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the ids collected so far are returned, which may be a
            // partial list.
            log.error("getSysSrmRoleParam is fail e:" + e);
            return roleList;
        }
        log.info("sysParam roles is " + roleList.toString());
        return roleList;
    }

    public static void isNewPermission() {

        long currUserId = RequestContext.get().getCurrUserId();
        // Asks which organizations the current user may use for the given permission item on
        // srm_portal_component.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(currUserId, null, null, "srm_portal_component", "47156aff000000ac");
        //没有权限
        if (CollectionUtils.isEmpty(hasPermOrgResult.getHasPermOrgs()) && !hasPermOrgResult.hasAllOrgPerm()) {
            // The user is refused only when no organization is granted and there is no
            // all-organization permission.
            throw new KDBizException(ResManager.loadResFormat(ResManager.loadKDString("无门户组件配置“新增”权限，请联系管理员。", "SrmCommUtil_4", "scm-srm-common"), "SrmCompconfigSaveOp_0", "scm-srm-formplugin"));
        }
    }


    public static void isModifyPermission() {

        long currUserId = RequestContext.get().getCurrUserId();
        // Same check as isNewPermission, but for the modify permission item; it throws with the
        // modify message.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(currUserId, null, null, "srm_portal_component", "4715a0df000000ac");
        //没有权限
        if (CollectionUtils.isEmpty(hasPermOrgResult.getHasPermOrgs()) && !hasPermOrgResult.hasAllOrgPerm()) {
            throw new KDBizException(ResManager.loadResFormat(ResManager.loadKDString("无门户组件配置的“修改”权限。", "SrmCommUtil_5", "scm-srm-common"), "SrmCompconfigSaveOp_0", "scm-srm-formplugin"));
        }
    }

}
