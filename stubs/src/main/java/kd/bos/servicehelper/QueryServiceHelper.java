// Stand-in for the platform's QueryServiceHelper: flat rows named as the select items, from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QueryEngine;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return QueryEngine.query(entity, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return QueryEngine.query(entity, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = QueryEngine.query(entity, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !QueryEngine.load(entity, filters).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, -1);
    }

    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectCollection rows = QueryEngine.query(entity, selectFields, filters, orderBy, top);
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DynamicObject row : rows) {
            Map<String, Object> map = ListDataSet.newRow();
            for (int i = 0; i < row.getDynamicObjectType().getProperties().size(); i++) {
                map.put(row.getDynamicObjectType().getProperties().get(i).getName(), row.get(i));
            }
            maps.add(map);
        }
        return new ListDataSet(maps);
    }
}
