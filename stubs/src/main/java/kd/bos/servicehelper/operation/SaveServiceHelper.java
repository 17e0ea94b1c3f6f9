// Stand-in for the platform's SaveServiceHelper: writes records to the in-memory store (new ones get ids).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DataStore;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        return DataStore.save(dataEntities);
    }

    public static Object[] save(DynamicObjectType type, Object[] dataEntities) {
        DynamicObject[] records = new DynamicObject[dataEntities.length];
        System.arraycopy(dataEntities, 0, records, 0, records.length);
        return DataStore.save(records);
    }

    public static void update(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        DataStore.save(new DynamicObject[] {dataEntity});
    }

    /** The save operation, with its checks. */
    public static OperationResult saveOperate(String entity, DynamicObject[] dataEntities, OperateOption option) {
        return OperationServiceHelper.executeOperate("save", entity, dataEntities, option);
    }
}
