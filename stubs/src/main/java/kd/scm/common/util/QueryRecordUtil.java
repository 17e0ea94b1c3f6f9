// Stand-in for the shared SCM library's QueryRecordUtil: one record found by up to four field = value conditions
// (a null field is skipped), joined by "and", or by "or" when asked. Modes: queryOne (a flat row), queryOneOrder
// (the first flat row in the order of orderField), loadOne and loadBill (the whole record).
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryRecordUtil {

    public static DynamicObject queryRecordSet(String entity, String selectFields, String field1, Object value1,
            String field2, Object value2, String field3, Object value3, String field4, Object value4, String join,
            String mode, String orderField) {
        QFilter filter = null;
        Object[][] conditions = {{field1, value1}, {field2, value2}, {field3, value3}, {field4, value4}};
        for (Object[] condition : conditions) {
            if (condition[0] == null) {
                continue;
            }
            QFilter next = new QFilter((String) condition[0], "=", condition[1]);
            if (filter == null) {
                filter = next;
            } else if ("or".equalsIgnoreCase(join)) {
                filter.or(next);
            } else {
                filter.and(next);
            }
        }
        QFilter[] filters = filter == null ? new QFilter[0] : filter.toArray();
        if ("queryOne".equals(mode)) {
            return QueryServiceHelper.queryOne(entity, selectFields, filters);
        }
        if ("queryOneOrder".equals(mode)) {
            DynamicObjectCollection rows = QueryServiceHelper.query(entity, selectFields, filters, orderField);
            return rows.isEmpty() ? null : rows.get(0);
        }
        return BusinessDataServiceHelper.loadSingle(entity, selectFields, filters);
    }
}
