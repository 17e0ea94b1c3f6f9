// Stand-in for the platform's BaseDataServiceHelper: assignments of master data to orgs, kept as bd_assign records
// in the store; individualizing copies the master record into the org (a new record with that masterid and
// createorg). The control view is the bos_org_viewschema record of tree type 16; control strategies are
// bos_ctrlstrategy records.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DataStore;
import kd.bos.entity.basedata.AssignQueryResponse;
import kd.bos.entity.basedata.BaseDataResponse;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class BaseDataServiceHelper {

    private static QFilter assignment(String entity, Long dataId) {
        return new QFilter("entity", "=", entity).and("dataid", "=", dataId);
    }

    private static List<Long> assignedOrgs(String entity, Long dataId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_assign", "org", assignment(entity, dataId).toArray())) {
            orgs.add(row.getLong("org"));
        }
        return orgs;
    }

    public static AssignQueryResponse assignQueryByData(List<Long> dataIds, String entity, Long createOrgId, String appId) {
        AssignQueryResponse response = new AssignQueryResponse();
        for (Long dataId : dataIds) {
            List<Long> orgs = assignedOrgs(entity, dataId);
            if (!orgs.isEmpty()) {
                response.getData().put(dataId, orgs);
            }
        }
        return response;
    }

    /** Assigns each record to each org; its own create org needs no assignment. */
    public static BaseDataResponse assign(String entity, Long createOrgId, String appId, Set<Long> dataIds, Set<Long> orgIds) {
        Map<Long, Map<Long, String>> errors = new HashMap<>();
        for (Long dataId : dataIds) {
            DynamicObject record = DataStore.find(entity, dataId);
            List<Long> assigned = assignedOrgs(entity, dataId);
            for (Long orgId : orgIds) {
                if (record == null || orgId == null) {
                    errors.computeIfAbsent(dataId, k -> new HashMap<>()).put(orgId, "The record or org does not exist.");
                } else if (!assigned.contains(orgId) && record.getLong("createorg_id") != orgId) {
                    DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bd_assign");
                    row.set("entity", entity);
                    row.set("dataid", dataId);
                    row.set("org", orgId);
                    row.set("createorg", createOrgId);
                    DataStore.save(new DynamicObject[] {row});
                }
            }
        }
        return response(errors);
    }

    public static BaseDataResponse cancelAssign(String entity, Set<Long> dataIds, Set<Long> orgIds) {
        for (Long dataId : dataIds) {
            DeleteServiceHelper.delete("bd_assign", assignment(entity, dataId).and("org", "in", orgIds).toArray());
        }
        return response(new HashMap<>());
    }

    /** Copies each master record into the org, unless the org created it or already holds its copy. */
    public static BaseDataResponse individualize(String entity, Long orgId, String appId, Set<Long> dataIds) {
        Map<Long, Map<Long, String>> errors = new HashMap<>();
        for (Long dataId : dataIds) {
            DynamicObject master = DataStore.find(entity, dataId);
            if (master == null || (master.getLong("createorg_id") != orgId && !assignedOrgs(entity, dataId).contains(orgId))) {
                errors.computeIfAbsent(dataId, k -> new HashMap<>()).put(orgId, "The record is not assigned to org " + orgId + ".");
                continue;
            }
            boolean exists = QueryServiceHelper.exists(entity, new QFilter("masterid", "=", dataId).and("createorg", "=", orgId).toArray());
            if (master.getLong("createorg_id") != orgId && !exists) {
                DynamicObject copy = DataStore.copy(master);
                clearIds(copy);
                copy.set("masterid", dataId);
                copy.set("createorg", orgId);
                copy.set("useorg", orgId);
                DataStore.save(new DynamicObject[] {copy});
            }
        }
        return response(errors);
    }

    private static void clearIds(DynamicObject record) {
        record.set("id", 0L);
        for (IDataEntityProperty property : record.getDynamicObjectType().getProperties()) {
            if (((DynamicProperty) property).isCollection()) {
                for (DynamicObject row : (DynamicObjectCollection) record.get(property)) {
                    clearIds(row);
                }
            }
        }
    }

    private static BaseDataResponse response(Map<Long, Map<Long, String>> errors) {
        BaseDataResponse response = new BaseDataResponse();
        response.setSuccess(errors.isEmpty());
        response.setResult(errors.isEmpty() ? null : errors);
        return response;
    }

    public static DynamicObject getCtrlview(String entity) {
        DynamicObject view = QueryServiceHelper.queryOne("bos_org_viewschema", "id", new QFilter("treetype", "=", "16").toArray());
        return view == null ? null : BusinessDataServiceHelper.loadSingle(view.get("id"), "bos_org_viewschema");
    }

    /** The control strategy set for the entity at the org, or "" when none is. */
    public static String getBdCtrlStrgy(String entity, String orgId) {
        DynamicObject strategy = QueryServiceHelper.queryOne("bos_ctrlstrategy", "ctrlstrategy",
                new QFilter("entity", "=", entity).and("org", "=", orgId).toArray());
        return strategy == null ? "" : strategy.getString("ctrlstrategy");
    }
}
