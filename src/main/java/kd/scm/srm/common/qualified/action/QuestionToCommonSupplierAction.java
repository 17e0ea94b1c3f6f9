/*
 * Pushes a batch of survey records into three stores: the supplier library (srm_supplier), the
 * master-data supplier (bd_supplier) and the qualified-supplier library
 * (srm_supplier_qualifyhouse), and copies the survey attachments onto the suppliers. doAction
 * first checks the mappings and input. For each survey it overwrites the matching library supplier
 * through the recursive coverSrmSupplierBill, then copies that supplier onto its master record. It
 * then finds or creates a qualified record keyed by control unit and supplier and maps the survey
 * onto it. Only after the loop does it save master suppliers, groups, library suppliers and
 * attachment copies, so any early return leaves all objects unsaved.
 */
package kd.scm.srm.common.qualified.action;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.constant.SupplierLifeCycleConstant;
import kd.scm.common.util.DynamicObjectUtil;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;
import kd.sdk.scm.srm.extpoint.mapping.SrmMapping;
import kd.sdk.scm.srm.extpoint.mapping.SrmMappingSet;

/**
 * 调查表同步到供应商库、主数据供应商及认证供应商库
 */
public class QuestionToCommonSupplierAction extends AbstractQualifiedAction {

    @Override
    public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult individualizeResult) {
        // 调查表
        List<DynamicObject> questionInfos = context.getQuestionInfos();
        SrmMappingSet srmMappingSet = context.getSrmMappingSet();
        // Survey-to-qualified-library mapping; it is applied per survey at the end of the loop,
        // after the survey-config mapping.
        Map<String, SrmMapping> srmMapping = srmMappingSet.getSrmMapping("srm_questions#srm_supplier_qualifyhouse");
        // Library-to-master mapping, used by the inherited coverTargetBill to push each edited
        // library supplier onto its master record.
        Map<String, SrmMapping> bdMapping = srmMappingSet.getSrmMapping("srm_supplier#bd_supplier");
        // 个性化字段
        Set<String> individualizeProperties = srmMappingSet.getIndividualizeProperties();
        // All three lookups must exist before any record is touched; a missing one fails the whole
        // batch with a configuration message.
        if (individualizeProperties == null || srmMapping == null || bdMapping == null) {
            individualizeResult.setMessage(ResManager.loadKDString("请检查是否配置调查表与认证供应商库的通用映射配置关系或供应商库与主数据供应商的供应商变更生效字段配置关系。",
                    "QuestionToCommonSupplierAction_4", "scm-srm-common", new Object[0]));
            individualizeResult.setSuccess(false);
            return;
        }

        // An empty or null survey list is rejected outright, with nothing loaded or saved.
        if (questionInfos == null || questionInfos.size() == 0) {
            individualizeResult.setMessage(ResManager.loadKDString("调查表不允许为空，请输入有效的调查表数据。",
                    "QuestionToCommonSupplierAction_0", "scm-srm-common", new Object[0]));
            individualizeResult.setSuccess(false);
            return;
        }
        if (srmMapping == null || bdMapping == null) {
            individualizeResult.setMessage(ResManager.loadKDString("请配置调查表与认证供应商库、认证供应商库与主数据供应商、供应商库与认证供应商库的通用映射配置关系。",
                    "QuestionToCommonSupplierAction_1", "scm-srm-common", new Object[0]));
            individualizeResult.setSuccess(false);
            return;
        }
        // 供应商库Id & 供应商库
        Map<Long, DynamicObject> srmSupplierMap = context.getSrmSupplierMap();
        // 主数据供应商Id & 主数据供应商
        Map<Long, DynamicObject> bdSupplierMap = context.getBdSupplierMap();
        // 调查表Id
        List<String> questionIds = new ArrayList<>(questionInfos.size());
        // 调查表Id, 调查表中供应商
        Map<String, DynamicObject> quSrmSupplier = new HashMap<>(questionInfos.size());
        // The potential status is loaded once and shared by every supplier and qualified record
        // reset in the loop below.
        MainEntityType supplierstatusType = EntityMetadataCache.getDataEntityType("bd_supplierstatus");
        DynamicObject supplierStatus = BusinessDataServiceHelper.loadSingle(SupplierLifeCycleConstant.SUPSTATUS_POTENTIAL, supplierstatusType);
        // 供应商Id + 对应新增分组
        Map<String, Object> supplierGroupMap = new HashMap<>(questionInfos.size());
        // groupIds and newGroupIds are only handed on to BDSupplierGroupHelper after the loop;
        // newGroupIds gets one entry per processed survey.
        Set<Object> groupIds = new HashSet<>(questionInfos.size());
        Set<Object> newGroupIds = new HashSet<>(questionInfos.size());
        // Maps each business org to its control unit; the control unit forms part of the
        // qualified-record key and becomes the org of new qualified records.
        Map<Long, Long> bizOrgToCUMap = context.getBizOrgToCUMap();
        Map<Object, DynamicObject> cuInfoMaps = new HashMap<>(16);
        // 加载业务组织对应的控制单元
        if(bizOrgToCUMap.size() > 0){
            // All needed control-unit orgs are fetched in one cached load, so the loop does no
            // per-survey org queries.
            Map<Object, DynamicObject> cuInfoMap = BusinessDataServiceHelper.loadFromCache(
                    bizOrgToCUMap.values().toArray(), "bos_org");
            if(cuInfoMap != null){
                cuInfoMaps.putAll(cuInfoMap);
            }
        }
        // Surveys are handled in list order; the first one whose supplier cannot be processed ends
        // the whole action.
        for (DynamicObject supQuestionInfo : questionInfos) {
            // 调查组织
            Long createorgId = supQuestionInfo.getLong("questionorg_id");
            // 调查表Id
            long questionId = supQuestionInfo.getLong("id");
            // 主数据组织
            Long cuOrg = bizOrgToCUMap.get(createorgId);
            // The same supplier field is read as text for the qualified-record key and the
            // srmsupplier_id value, and as a long for map lookups.
            String srmSupplierIdStr = supQuestionInfo.getString("questionsupplier_id");
            // 调查表中供应商Id
            long srmSupplierId = supQuestionInfo.getLong("questionsupplier_id");
            // Null here means the survey names a supplier that was not preloaded into the context
            // map.
            DynamicObject srmSupplier = srmSupplierMap.get(srmSupplierId);
            // Every survey id is collected here, including ones later skipped, so attachment
            // loading queries all of them.
            questionIds.add(String.valueOf(supQuestionInfo.getPkValue()));
            // A survey is processed only when its supplier is known, a fail-data map exists, and
            // that supplier is not already marked failed.
            if (srmSupplier != null && individualizeResult.getFailData() != null
                    && !individualizeResult.getFailData().containsKey(srmSupplierId)) {
                // Keyed by the survey id as text so generateAttachment can match attachment
                // FInterID strings back to the supplier.
                quSrmSupplier.put(supQuestionInfo.getString("id"), srmSupplier);

                // 获取主数据供应商
                DynamicObject bdSupplier = bdSupplierMap.get(srmSupplier.getLong("supplier_id"));
                // The master supplier's control strategy is copied onto a qualified record only
                // when a new one is created below.
                String ctrlStrategy = bdSupplier.getString("ctrlstrategy");

                // 若状态是退出/不合作，刷新成潜在
                long supplierStatusId = srmSupplier.getLong("supplier_status_id");
                // Suppliers that had quit or were invalid become potential and enabled again
                // before the survey data is copied over them.
                if (supplierStatusId == SupplierLifeCycleConstant.SUPSTATUS_QUIT || supplierStatusId == SupplierLifeCycleConstant.SUPSTATUS_INVALID) {// 退出、不合作
                    srmSupplier.set("supplier_status", supplierStatus);
                    srmSupplier.set("enable", "1");
                }
                String srmSupplierName = srmSupplier.getString("name");
                Object bizpartner = srmSupplier.get("bizpartner");

                // pbd_questionconfig + main_id 配置关系
                long questionsconfigId = supQuestionInfo.getLong("questionsconfig_id");

                // 根据调查表配置获取对应的映射关系
                Map<String, SrmMapping> questionMappingMap = srmMappingSet.getSrmMapping("pbd_questionconfig" + questionsconfigId);

                // coverSrmSupplierBill前记录主数据供应商id
                long masterId = srmSupplier.getLong("supplier_id");

                // 调查表覆盖供应商库
                coverSrmSupplierBill(supQuestionInfo, srmSupplier, questionMappingMap, individualizeProperties);

                // 供应商库分组同步至主数据供应商
                DynamicObject newGroup = srmSupplier.getDynamicObject("group");
                // A supplier with no group is recorded as 0L; the map is keyed by the master id as
                // text.
                newGroupIds.add(newGroup== null ? 0L : newGroup.getPkValue());
                supplierGroupMap.put(String.valueOf(masterId), newGroup== null ? 0L : newGroup.getPkValue());

                // 供应商库覆盖主数据供应商
                coverTargetBill(srmSupplier, bdSupplier, bdMapping);
                
                // 记录认证供应商
	            DynamicObject qualifyInfo = context.getQualifyHouseInfo().get(cuOrg + "-" + srmSupplierIdStr);
                // An existing qualified record for this control unit and supplier is reused and,
                // like the library supplier, revived from quit or invalid to potential.
                if (qualifyInfo != null) {
                    context.getQualifiedInfos().add(qualifyInfo);
                    // 认证供应商状态为退出、不合作的，刷新成潜在并重新生效
                    long qualifyStatus = qualifyInfo.getLong("supplier_status_id");
                    if (qualifyStatus == SupplierLifeCycleConstant.SUPSTATUS_QUIT || qualifyStatus == SupplierLifeCycleConstant.SUPSTATUS_INVALID) {// 退出
                        qualifyInfo.set("supplier_status", supplierStatus);
                        qualifyInfo.set("enable", "1");
                    }
                } else {
                    // No qualified record exists yet for this control-unit/supplier pair, so one
                    // is built from the control unit, master supplier and library supplier and
                    // queued for saving.
                    qualifyInfo = BusinessDataServiceHelper.newDynamicObject("srm_supplier_qualifyhouse");
                    DynamicObject org = cuInfoMaps.get(cuOrg);
                    qualifyInfo.set("createorg", org);
                    qualifyInfo.set("createorg_id", cuOrg);
                    qualifyInfo.set("supplier_id", masterId);
                    qualifyInfo.set("supplier", bdSupplier);
                    qualifyInfo.set("srmsupplier", srmSupplier);
                    qualifyInfo.set("srmsupplier_id", srmSupplierIdStr);
                    qualifyInfo.set("useorg", org);
                    qualifyInfo.set("bizpartner",bizpartner);
                    qualifyInfo.set("name", srmSupplierName);
                    qualifyInfo.set("enable", "1"); 
                    qualifyInfo.set("supplier_status", supplierStatus);
                    qualifyInfo.set("ctrlstrategy", ctrlStrategy);
                    context.getQualifiedInfos().add(qualifyInfo);
                }
                // 获取调查表与供应商库map配置 映射 调查表与认证供应商库映射
                coverTargetBill(supQuestionInfo, qualifyInfo, srmMapping, questionMappingMap);
                // Set after the mapping so the qualified record always takes the library
                // supplier's number, whatever the mapping wrote.
                qualifyInfo.set("number", srmSupplier.getString("number"));
            } else {
                // With no fail-data map, nothing is recorded before returning; a supplier already
                // marked failed is also not recorded twice.
                if (individualizeResult.getFailData() != null && !individualizeResult.getFailData().containsKey(srmSupplierId)) {
                    String message = String.format(ResManager
                            .loadKDString("调查表中供应商“%1$s”在供应商库不存在数据。", "QuestionToCommonSupplierAction_3", "scm-srm-common", new Object[0]), supQuestionInfo.getString("number"));
                    individualizeResult.buildFailData(srmSupplierId, createorgId, message);
                    individualizeResult.setSuccess(false);
                    individualizeResult.setMessage(message);
                }
                // This return leaves doAction, so surveys already processed in this batch are
                // changed in memory but never saved here.
                return;
            }
        }
        // 主数据供应商
        List<Object> bdSupplierIds = saveBaseData(bdSupplierMap.values().toArray(new DynamicObject[0]), "bd_supplier", individualizeResult);
        //保存分组
        BDSupplierGroupHelper.saveBDSupplierGroup(bdSupplierIds, groupIds, newGroupIds, supplierGroupMap);

        // 获取调查表附件
        Map<String, List<DynamicObject>> attachmentListMap = generateAttachment(context, questionIds, quSrmSupplier);
        // 供应商库
        List<Object> srmSupplierIds = saveBaseData(srmSupplierMap.values().toArray(new DynamicObject[0]), "srm_supplier", individualizeResult);

        // 附件
        List<DynamicObject> attachmentList = new ArrayList<>(srmSupplierIds.size());
        // Copies are picked by String.valueOf of each id the library save returns, matching the
        // text keys used in generateAttachment.
        for (Object srmSupplierId : srmSupplierIds) {
            List<DynamicObject> att = attachmentListMap.get(String.valueOf(srmSupplierId));
            if (att != null) {
                attachmentList.addAll(att);
            }
        }
        // The return value of the save is not used.
        saveSupplierAttachment(srmSupplierIds, context, attachmentList);
    }

    /**
     * 保存证照附件
     */
    private Object[] saveSupplierAttachment(List<Object> srmSupplierIds, SyncIndividualizeSupplierContext context, List<DynamicObject> attachmentList) {
        // Existing library attachments in the configured panels are deleted first, so the survey
        // copies replace them rather than add to them. With no saved ids nothing is deleted.
        if (srmSupplierIds != null && srmSupplierIds.size() > 0) {
            List<String> collect = srmSupplierIds.stream().map(String::valueOf).collect(Collectors.toList());
            QFilter[] filters = new QFilter[]{new QFilter("FInterID", "in", collect),
                        new QFilter("FBillType", "=", "srm_supplier"),
                        new QFilter("fattachmentpanel", "in", context.getSrmPanels()),
                    };
            DeleteServiceHelper.delete("bos_attachment", filters);
        }
        // Runs even when no suppliers were saved; the list is then empty, because it is built from
        // the saved ids.
        return SaveServiceHelper.save(attachmentList.toArray(new DynamicObject[0]));
    }

    /**
     * Reads the attachments of all listed surveys in the configured panels and builds new
     * attachment records that point at the matching library supplier. It returns them grouped by
     * the supplier's primary key as text.
     */
    private Map<String, List<DynamicObject>> generateAttachment(SyncIndividualizeSupplierContext context, List<String> questionIds, Map<String, DynamicObject> quSrmSupplier) {
        Set<String> srmPanels = context.getSrmPanels();
        ORM orm = ORM.create();
        QFilter[] filters = new QFilter[]{new QFilter("FInterID", "in", questionIds),
        		new QFilter("FBillType", "=", "adm_questions"), 
        		new QFilter("fattachmentpanel", "in", srmPanels), };
        String selectFileds = DynamicObjectUtil.getSelectfields("bos_attachment", false);
        DynamicObject[] objs = BusinessDataServiceHelper.load("bos_attachment", selectFileds, filters);
        Map<String, List<DynamicObject>> supplierAttachmentMap = new HashMap<>(quSrmSupplier.size());
        // One id is reserved per loaded attachment, but index advances only for matched ones, so
        // ids of skipped attachments stay unused.
        long[] ids = orm.genLongIds("bos_attachment", objs.length);
        int index = 0;
        for (DynamicObject attach : objs) {
            String fInterID = attach.getString("FInterID");
            // Attachments whose survey was not processed have no supplier here and are not copied.
            DynamicObject supplier = quSrmSupplier.get(fInterID);
            if (supplier != null) {
                String supplierId = String.valueOf(supplier.getPkValue());
                List<DynamicObject> attachmentList = supplierAttachmentMap.get(supplierId);
                if (attachmentList == null) {
                    attachmentList = new ArrayList<>();
                    supplierAttachmentMap.put(supplierId, attachmentList);
                }

                String name = (String) attach.get("fattachmentname");
                // A fresh record with a new id is built rather than editing the loaded one, so the
                // survey's own attachment rows stay in place.
                DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
                dynamicObject.set("id", ids[index++]);
                dynamicObject.set("FNUMBER", attach.get("fnumber"));
                dynamicObject.set("FBillType", "srm_supplier");
                dynamicObject.set("FInterID", supplierId);
                // Each copy gets the current time as both created and modified time, and the
                // current user as creator.
                Date today = TimeServiceHelper.now();
                dynamicObject.set("FModifyTime", today);
                dynamicObject.set("fcreatetime", today);
                dynamicObject.set("FaliasFileName", name);
                dynamicObject.set("FAttachmentName", name);
                dynamicObject.set("FExtName", attach.get("fextname"));
                dynamicObject.set("FATTACHMENTSIZE", attach.get("fattachmentsize"));
                dynamicObject.set("FCREATEMEN", RequestContext.get().getCurrUserId());
                dynamicObject.set("fattachmentpanel", attach.getString("fattachmentpanel"));
                dynamicObject.set("fdescription", attach.get("fdescription"));
                // The stored file id is reused, so the copy points at the same file as the survey
                // attachment.
                dynamicObject.set("FFileId", attach.get("FFileId"));
                attachmentList.add(dynamicObject);
            }
        }
        return supplierAttachmentMap;
    }

    /**
     * 调查表覆盖供应商库（个性化字段除外）
     */
    private void coverSrmSupplierBill(DynamicObject supQuestionInfo, DynamicObject srmSupplier,
                                      Map<String, SrmMapping> srmMappingMap, Set<String> individualizeProperties) {
        // Any null argument makes the copy a silent no-op; recursive calls rely on this when a
        // sub-mapping is absent.
        if (supQuestionInfo == null || srmSupplier == null || srmMappingMap == null || individualizeProperties == null) {
            return;
        }
        Iterator<Map.Entry<String, SrmMapping>> mappingIterator = srmMappingMap.entrySet().iterator();
        while (mappingIterator.hasNext()) {
            Map.Entry<String, SrmMapping> next = mappingIterator.next();
            SrmMapping value = next.getValue();
            IDataEntityProperty sourceType = value.getSourceType();
            IDataEntityProperty targetType = value.getTargetType();
            // 个性化字段不进行覆盖
            if (individualizeProperties.contains(value.getSourceField())) {
                continue;
            }
            if (targetType == null) {
                continue;
            }
            // Entry fields are copied row by row with the entry's sub-mapping; plain fields go
            // through the inherited setValue.
            if (isEntryEntityPro(sourceType, targetType)) {
                DynamicObjectCollection srcCollection = supQuestionInfo.getDynamicObjectCollection(sourceType);
                DynamicObjectCollection targetCollection = srmSupplier.getDynamicObjectCollection(targetType);
                Map<String, SrmMapping> subMapping = value.getSubMapping();
                // Qualification entries are merged by qualification type; every other entry is
                // cleared and rebuilt from the source rows.
                if (sourceType.getName().equals("attachentry")) {
                    // 证照分录按资质类型合并
                    dealAttachEntry(srcCollection, targetCollection, subMapping, individualizeProperties);
                } else if (sourceType.getName().equals("materialclassattentry")) {
                    // 分类必供资质覆盖，只保留有证照的行
                    targetCollection.clear();
                    // The target is already empty when this runs, so if the source lacks the
                    // expected fields the entry ends up empty.
                    dealClassAttachEntry(srcCollection, targetCollection, subMapping, individualizeProperties);
                } else {
                    // For generic entries the target keeps no old rows; each source row becomes a
                    // new row filled by a recursive call.
                    targetCollection.clear();
                    for (DynamicObject dynamicObject : srcCollection) {
                        DynamicObject targetNewEntryRow = targetCollection.addNew();
                        coverSrmSupplierBill(dynamicObject, targetNewEntryRow, subMapping, individualizeProperties);
                    }
                }
            } else {
                setValue(supQuestionInfo, sourceType, srmSupplier, targetType);
            }
        }
    }
    
    /**
     * 
     * @param srcCollection 源供应商的对象分录
     * @param targetCollection 目标供应商的对象分录
     * @param subMapping 子映射关系
     * @param individualizeProperties 非覆盖更新的字段集合
     */
    private void dealClassAttachEntry(DynamicObjectCollection srcCollection, DynamicObjectCollection targetCollection,
            Map<String, SrmMapping> subMapping, Set<String> individualizeProperties) {
        
        // Source rows are keyed by row id, so a repeated id keeps only the last row. HashMap order
        // means the new rows need not follow source order.
        Map<Long, DynamicObject> rowMap = new HashMap<>(16);
        DataEntityPropertyCollection properties = srcCollection.getDynamicObjectType().getProperties();
        // Without all three expected fields no rows are added.
        if (properties.containsKey("clssupqualificationatt") && properties.containsKey("id") && properties.containsKey("clsmustsupply")) {
            
            for (DynamicObject row : srcCollection) {
                DynamicObjectCollection clssupqualificationatt = row.getDynamicObjectCollection("clssupqualificationatt");
                // Only rows that carry at least one qualification attachment are copied; rows with
                // none are dropped.
                if (clssupqualificationatt.size() > 0) {
                    rowMap.put(row.getLong("id"), row);
                }
            }

            Iterator<Map.Entry<Long, DynamicObject>> iterator = rowMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Long, DynamicObject> next = iterator.next();
                DynamicObject row = targetCollection.addNew();
                coverSrmSupplierBill(next.getValue(), row, subMapping, individualizeProperties);
                
                DynamicObject srcRow = next.getValue();
                DynamicObjectCollection srcatt = srcRow.getDynamicObjectCollection("clssupqualificationatt");
                DynamicObjectCollection targetatt = row.getDynamicObjectCollection("clssupqualificationatt");
                // The attachment list is rebuilt after the mapped copy, so it always equals the
                // source list whatever the mapping wrote.
                targetatt.clear();
                for (DynamicObject att : srcatt) {
                    DynamicObject tar = targetatt.addNew();
                    tar.set("fbasedataid", att.get(1));
                }
                // The must-supply flag is copied directly and so is never left out by the
                // individualized-field rule.
                row.set("clsmustsupply", srcRow.getBoolean("clsmustsupply"));
            }
        }
    }
    
    /**
     * 源供应商和目标供应商证照分录信息处理。
     * 1、资质类型相同，则覆盖所对应证照分录信息。
     * 2、当源资质类型在目标证照分录中不存在时，则在目标证照分录中新增这条记录信息。
     * @param srcCollection 源供应商的证照分录
     * @param targetCollection 目标供应商的证照分录
     * @param subMapping 子映射关系
     * @param individualizeProperties 非覆盖更新的字段集合
     */
    private void dealAttachEntry(DynamicObjectCollection srcCollection, DynamicObjectCollection targetCollection,
                                 Map<String, SrmMapping> subMapping, Set<String> individualizeProperties) {
        // Source rows are keyed by qualification type, so for a repeated type the last qualifying
        // row wins.
        Map<Long, DynamicObject> rowMap = new HashMap<>(16);
        DataEntityPropertyCollection properties = srcCollection.getDynamicObjectType().getProperties();
        // If the source entry lacks any of the three fields, the method returns and leaves the
        // target entry untouched.
        if (properties.containsKey("qualificationtype") && properties.containsKey("mustprovide") && properties.containsKey("supqualificationatt")) {
            for (DynamicObject row : srcCollection) {
                // 只进行追加必须提供的或者是非必须提供且有证照的
                if ((!row.getBoolean("mustprovide") && row.getDynamicObjectCollection("supqualificationatt").size() > 0)
                        || row.getBoolean("mustprovide")) {
                    // Example: source types A (must provide), B (optional, no files), C (optional,
                    // two files) give a map of A and C; B is dropped.
                    rowMap.put(row.getLong("qualificationtype_id"), row);
                }
            }
        }else{
            return;
        }

        // 资质类型相同的行进行覆盖，并从映射map中移出
        for (DynamicObject row : targetCollection) {
            long qualifyId = row.getLong("qualificationtype_id");
            // Removing the matched row here keeps it from being appended again in the loop below.
            DynamicObject srcRow = rowMap.remove(qualifyId);
            if (srcRow != null) {
                coverSrmSupplierBill(srcRow, row, subMapping, individualizeProperties);
                setSrmSupplierval(srcRow, row);
            }
        }
        
        // 剩余的资质类型新增证照行
        Iterator<Map.Entry<Long, DynamicObject>> iterator = rowMap.entrySet().iterator();
        // Only unmatched types remain, so in the example C is appended as a new row; matched types
        // are never duplicated.
        while (iterator.hasNext()) {
            Map.Entry<Long, DynamicObject> next = iterator.next();
            DynamicObject row = targetCollection.addNew();
            coverSrmSupplierBill(next.getValue(), row, subMapping, individualizeProperties);
            
            DynamicObject srcRow = next.getValue();
            setSrmSupplierval(srcRow, row);
        }
    }
    
    /**
     * 供应商库认证信息赋值
     */
    private void setSrmSupplierval(DynamicObject srcRow, DynamicObject row) {
        
        // The source's qualificationatt list replaces the target's attachtpl list in full, so old
        // target attachments are cleared even when the source has none.
        DynamicObjectCollection srcatt = srcRow.getDynamicObjectCollection("qualificationatt");
        DynamicObjectCollection targetatt = row.getDynamicObjectCollection("attachtpl");
        targetatt.clear();
        for (DynamicObject att : srcatt) {
            DynamicObject tar = targetatt.addNew();
            tar.set("fbasedataid", att.get(1));
        }
        // The must-supply flag mirrors the source's mustprovide, and updatetime marks the row as
        // just refreshed.
        row.set("mustsupply", srcRow.getBoolean("mustprovide"));
        row.set("updatetime", TimeServiceHelper.now());
    }
    
}
