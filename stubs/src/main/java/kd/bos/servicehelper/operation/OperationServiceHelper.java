// Stand-in for the platform's OperationServiceHelper: the standard operations on records of the in-memory store.
// save checks required fields and keeps the stored status (a new bill keeps the status it is given, else A);
// submit A->B, unsubmit B->A, audit B->C, unaudit C->A, delete needs A; enable/disable set enable "1"/"0". The status
// field is "status", else "billstatus"; a record whose status does not allow the operation is refused. Any other
// operation key is a plug-in of another module: it succeeds and changes nothing.
package kd.bos.servicehelper.operation;

import java.util.Collections;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DataStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entity, Object[] pks, OperateOption option) {
        DynamicObject[] records = new DynamicObject[pks.length];
        for (int i = 0; i < pks.length; i++) {
            records[i] = DataStore.find(entity, pks[i]);
        }
        return executeOperate(operationKey, entity, records, option);
    }

    /**
     * The option argument is never read in this stub, and no operation plug-ins or validators from
     * the entity's metadata run. The platform's operation service passes the option to the
     * operation and runs both.
     */
    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        String statusField = type.getProperty("status") != null ? "status" : type.getProperty("billstatus") != null ? "billstatus" : null;
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject record = dataEntities[i];
            if (record == null) {
                result.addError(i, null, "The record does not exist.");
                continue;
            }
            String error = "save".equals(operationKey) ? save(record, statusField) : apply(operationKey, record, statusField);
            if (error != null) {
                result.addError(i, record.getPkValue(), error);
            } else {
                result.getSuccessPkIds().add(record.getPkValue());
            }
        }
        return result;
    }

    private static String save(DynamicObject record, String statusField) {
        for (IDataEntityProperty property : record.getDynamicObjectType().getProperties()) {
            Object value = record.get(property);
            if (((DynamicProperty) property).isRequired() && (value == null || String.valueOf(value).trim().isEmpty())) {
                return property.getName() + " is required.";
            }
        }
        if (statusField != null) {
            DynamicObject stored = DataStore.find(record.getDataEntityType().getName(), record.getPkValue());
            String status = stored != null ? stored.getString(statusField) : record.getString(statusField);
            record.set(statusField, status == null || status.isEmpty() ? "A" : status);
        }
        DataStore.save(new DynamicObject[] {record});
        return null;
    }

    private static String apply(String operationKey, DynamicObject record, String statusField) {
        Object pk = record.getPkValue();
        if (pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            return "The record is not saved.";
        }
        String[] move = {"submit", "A", "B", "unsubmit", "B", "A", "audit", "B", "C", "unaudit", "C", "A", "delete", "A", null};
        for (int i = 0; i < move.length; i += 3) {
            if (move[i].equals(operationKey) && statusField != null) {
                String status = record.getString(statusField);
                if (!move[i + 1].equals(status == null || status.isEmpty() ? "A" : status)) {
                    return "Status " + status + " does not allow " + operationKey + ".";
                }
                if (move[i + 2] == null) {
                    DataStore.delete(record.getDataEntityType().getName(), Collections.singletonList(record.getPkValue()));
                    return null;
                }
                return change(record, statusField, move[i + 2]);
            }
        }
        if ("delete".equals(operationKey)) {
            DataStore.delete(record.getDataEntityType().getName(), Collections.singletonList(record.getPkValue()));
        } else if (("enable".equals(operationKey) || "disable".equals(operationKey)) && record.containsProperty("enable")) {
            return change(record, "enable", "enable".equals(operationKey) ? "1" : "0");
        }
        return null;
    }

    /** Writes one field to the stored record and to the record given. */
    private static String change(DynamicObject record, String field, Object value) {
        DynamicObject stored = DataStore.find(record.getDataEntityType().getName(), record.getPkValue());
        if (stored == null) {
            return "The record does not exist.";
        }
        stored.set(field, value);
        DataStore.save(new DynamicObject[] {stored});
        record.set(field, value);
        return null;
    }
}
