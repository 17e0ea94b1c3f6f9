/*
 * Points each supplier's group detail under the standard numbered JBFLBZ at a new supplier group.
 * Existing bd_suppliergroupdetail rows for the given supplier ids are loaded and keyed by supplier
 * id. The standard of each new group is looked up from bd_suppliergroup. Each supplier-to-group
 * entry then either updates the existing row or builds a new one, and all changed rows are saved
 * in one call at the end.
 */
package kd.scm.srm.common.qualified.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 描述：合格供应商分组标准-基础资料供应商分类
 */
public class BDSupplierGroupHelper {


    /**
     * 合格供应商分组标准
     * 保存供应商分组表上的分类
     * 根据供应商id和标准是分类标准，对应的详情单据，设置分组属性为新的分类id
     */
    public static void saveBDSupplierGroup(List<Object> masterIds, Set<Object> groupIds, Set<Object> newGroupIds, Map<String, Object> supplierGroupMap) {
        // Nothing is done if masterIds, groupIds or supplierGroupMap is null, and an empty
        // masterIds list returns before any query runs.
        if (masterIds != null && groupIds != null && supplierGroupMap != null) {
            if (masterIds.size() == 0) {
                return;
            }
            /**
             * 获取供应商分组的详情，供应商与对应的单据
             */
            QFilter groupDetailfilter = new QFilter("supplier.id", "in", masterIds);
            // Only detail rows under the JBFLBZ standard are loaded, so detail rows of other
            // standards are never touched.
            groupDetailfilter.and(new QFilter("standard.number", "=", "JBFLBZ"));
            String groupSeltors = "id,number,supplier.id,group.id,standard.id";
            Map<String, DynamicObject> groupDetailMap = new HashMap<>();
            DynamicObject[] prodArray = BusinessDataServiceHelper.load(
                    "bd_suppliergroupdetail", groupSeltors,
                    new QFilter[] { groupDetailfilter });
            if (null != prodArray && prodArray.length > 0) {
                for (DynamicObject groupDatail : prodArray) {
                    // Keyed by the supplier id as a string to match the keys of supplierGroupMap;
                    // if a supplier has several such rows, the one loaded last wins.
                    String groupKey = groupDatail.getString("supplier.id");
                    groupDetailMap.put(groupKey, groupDatail);
                }
            }
            /**
             * 获取组id对应的标准
             */
            QFilter qFilter = new QFilter("id", "in", newGroupIds);
            DynamicObjectCollection supplierGroup = QueryServiceHelper.query("bd_suppliergroup", "id,standard",
                    new QFilter[] { qFilter });
            // Maps each new group id to its standard id, which is needed only when a detail row
            // has to be created.
            Map<Long, Long> groupToStand = new HashMap<>();
            for (DynamicObject group : supplierGroup) {
                groupToStand.put(group.getLong("id"), group.getLong("standard"));
            }
            Iterator<Map.Entry<String, Object>> iterator = supplierGroupMap.entrySet().iterator();
            List<DynamicObject> newGroupsDetail = new ArrayList<>();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> next = iterator.next();
                String groupKey = next.getKey();
                DynamicObject detail = groupDetailMap.get(groupKey);
                Object groupId = next.getValue();
                // Only Long group ids are handled; values of any other type, null, or 0 leave the
                // supplier unchanged.
                if (groupId instanceof Long) {
                    // A supplier that already has a JBFLBZ detail row keeps that row, and only its
                    // group is replaced.
                    if (null != detail && (Long) groupId != 0) {
                        detail.set("group_id", groupId);
                        newGroupsDetail.add(detail);
                    } else {
                        if ((Long) groupId != 0) {
                            DynamicObject group = BusinessDataServiceHelper.newDynamicObject("bd_suppliergroupdetail");
                            // The standard comes from groupToStand, so the group id must be among
                            // newGroupIds for it to be found.
                            group.set("standard_id", groupToStand.get(groupId));
                            group.set("group_id", groupId);
                            // Long.valueOf throws NumberFormatException unless the map key is a
                            // decimal supplier id, e.g. "1024".
                            group.set("supplier_id", Long.valueOf(groupKey));
                            newGroupsDetail.add(group);
                        }
                    }
                }
            }
            // Updated and new rows go to a single save call, which is skipped when no entry
            // produced a change.
            if (newGroupsDetail.size() > 0) {
                SaveServiceHelper.save(newGroupsDetail.toArray(new DynamicObject[0]));
            }
        }
    }

}
