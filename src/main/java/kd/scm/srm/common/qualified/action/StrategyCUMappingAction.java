package kd.scm.srm.common.qualified.action;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeResult;
import kd.sdk.scm.srm.extpoint.dto.SyncIndividualizeSupplierContext;

/**
 * 组织控制策略-->CU映射关系获取
 */
public class StrategyCUMappingAction extends AbstractQualifiedAction {

    /**
     * Gathers the business orgs of every supplier, and the publishing orgs of the questionnaires,
     * records each supplier ID in the context, and maps each org to its nearest control-unit org,
     * and each control unit found to itself. The mapped CU IDs are also added to the context.
     */
    @Override
    public void doAction(SyncIndividualizeSupplierContext context, SyncIndividualizeResult individualizeResult) {

        Map<Long, Set<Long>> srmSupplierToOrgMap = context.getSrmSupplierToOrgMap();
        // 获取供应商对应组织ID
        Iterator<Map.Entry<Long, Set<Long>>> orgIterator = srmSupplierToOrgMap.entrySet().iterator();
        Set<Long> orgIds = new HashSet<>();
        while (orgIterator.hasNext()) {
            Map.Entry<Long, Set<Long>> next = orgIterator.next();
            orgIds.addAll(next.getValue());
            context .getSrmSupplierIds().add(next.getKey());
        }
        orgIds.addAll(context.getQuestionPublishOrgIds());
        //获取业务组织向上获取的CU映射
        Map<Long, Long> orgDirectCtrlCuOrg = this.getOrgDirectCtrlCuOrg(orgIds, "bd_supplier");
        for (Long value : orgDirectCtrlCuOrg.values()) {
            context.getCuOrgIds().add(value);
        }
        context.setBizOrgToCUMap(orgDirectCtrlCuOrg);
    }

    /**
     *   获取 orgIds的最近的控制单元组织(含自身)
     * @param orgIds 业务组织ID
     * @param entityId 组织控制策略的单据实体
     */
    private Map<Long, Long> getOrgDirectCtrlCuOrg(Set<Long> orgIds, String entityId) {
        // 获取管理视图
        DynamicObject ctrlView = BaseDataServiceHelper.getCtrlview(entityId);
        // 组织对应的CU
        Map<Long, Long> unCuToDirectCuMap = new HashMap<>();
        String treeType = ctrlView.getString("treetype");
        // For any tree type other than "16", every org maps to itself and the org structure is not
        // queried.
        if (!"16".equals(treeType)) {
            for (Long tempOrgId : orgIds) {
                unCuToDirectCuMap.putIfAbsent(tempOrgId, tempOrgId);
            }
            return unCuToDirectCuMap;
        }
        Map<Long, String> unCuOrgLongNumberMap = new HashMap<>(orgIds.size());
        QFilter viewFilter = new QFilter("view.id", "=", ctrlView.getLong("id"));
        QFilter orgFilter = new QFilter("org.id", "in", orgIds);
        QFilter[] filters = { viewFilter, orgFilter};
        String selectFields = "org.id, isctrlunit, level, longnumber";
        Map<Object, DynamicObject> viewOrgArr = BusinessDataServiceHelper.loadFromCache("bos_org_structure",
                selectFields, filters);
        for (DynamicObject viewOrg : viewOrgArr.values()) {
            Long tempOrgId = (Long) viewOrg.get("org.id");
            // An org flagged as a control unit, or sitting at level 1, is its own CU; putIfAbsent
            // keeps the first mapping if an org appears twice.
            if (viewOrg.getBoolean("isctrlunit") || viewOrg.getInt("level") == 1) {
                unCuToDirectCuMap.putIfAbsent(tempOrgId, tempOrgId);
            }
            unCuOrgLongNumberMap.put(viewOrg.getLong("org.id"), viewOrg.getString("longnumber"));
        }
        // No org of the input is in this view, so the result holds only the self-mapped CUs,
        // possibly none.
        if (CollectionUtils.isEmpty(unCuOrgLongNumberMap.values())) {
            return unCuToDirectCuMap;
        }
        String sep = OrgUnitServiceHelper.getOrgSeparation().getLongNumberSep();
        Set<String> allLongNumberSet = new HashSet<>(orgIds.size());
        for (String longNumber : unCuOrgLongNumberMap.values()) {
            // Collects every ancestor long number by cutting off the last segment repeatedly. With
            // separator "." the value "A.B.C" adds "A.B" and then "A".
            while (longNumber.contains(sep)) {
                longNumber = longNumber.substring(0, longNumber.lastIndexOf(sep));
                allLongNumberSet.add(longNumber);
            }
        }
        // A single query loads the ancestors of all orgs at once instead of one query per org.
        QFilter longNumberFilter = new QFilter("longnumber", "in", allLongNumberSet);
        filters = new QFilter[] { viewFilter, longNumberFilter};
        Map<Object, DynamicObject> allParentOrgArr = BusinessDataServiceHelper.loadFromCache("bos_org_structure",
                selectFields, filters);
        Map<String, DynamicObject> parentOrgMap = new HashMap<>(allParentOrgArr.size());
        for (DynamicObject parentOrg : allParentOrgArr.values()) {
            parentOrgMap.put(parentOrg.getString("longnumber"), parentOrg);
        }

        Iterator<Map.Entry<Long, String>> unCuItr = unCuOrgLongNumberMap.entrySet().iterator();
        while (unCuItr.hasNext()) {
            Map.Entry<Long, String> next = unCuItr.next();
            String longNumber = next.getValue();
            // Checks ancestors nearest first. An ancestor that is missing or not a CU is passed
            // over, and once a mapping exists the next CU found breaks the walk, so the nearest
            // CU ancestor is taken.
            while (longNumber.contains(sep)) {
                longNumber = longNumber.substring(0, longNumber.lastIndexOf(sep));
                DynamicObject parentOrg = parentOrgMap.get(longNumber);
                if (null != parentOrg && parentOrg.getBoolean("isctrlunit")) {
                    Long tempOrgId = (Long) parentOrg.get("org.id");
                    // Orgs already mapped above, as their own CU or at level 1, keep that mapping.
                    if (unCuToDirectCuMap.containsKey(next.getKey())) {
                        break;
                    }
                    unCuToDirectCuMap.putIfAbsent(next.getKey(), tempOrgId);
                    // The houses are made at the CU, and later lookups map their org (the CU) again.
                    unCuToDirectCuMap.putIfAbsent(tempOrgId, tempOrgId);
                }
            }
        }
        return unCuToDirectCuMap;
    }
}
