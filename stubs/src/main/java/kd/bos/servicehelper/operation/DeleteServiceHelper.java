// Stand-in for the platform's DeleteServiceHelper: removes the matching records from the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject record : QueryEngine.load(entity, filters)) {
            ids.add(record.getPkValue());
        }
        return DataStore.delete(entity, ids);
    }
}
