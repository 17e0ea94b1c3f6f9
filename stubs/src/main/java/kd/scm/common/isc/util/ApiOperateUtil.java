// Stand-in for the shared SCM library's ApiOperateUtil, reaching the in-memory external ERP ("EAS"): "assign" gives a
// supplier card to a unit and answers code 000 (assigned), 001 (already assigned), 002 (no such card) or 003 (no unit
// or an unknown call).
package kd.scm.common.isc.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ApiOperateUtil {

    public static String doExecEx(Map<String, Object> param, String facade, String method, String paramName) {
        Object unit = param.get("currentUnitCode");
        DynamicObject card = BusinessDataServiceHelper.loadSingle("eas_supplier", new QFilter("number", "=", param.get("supplierCode")).toArray());
        Map<String, Object> answer = new HashMap<>();
        if (!"assign".equals(method) || unit == null || String.valueOf(unit).trim().isEmpty()) {
            answer.put("code", "003");
            answer.put("msg", "A unit is required.");
        } else if (card == null) {
            answer.put("code", "002");
            answer.put("msg", "No supplier card " + param.get("supplierCode"));
        } else {
            String units = card.getString("units");
            Set<String> assigned = new LinkedHashSet<>(Arrays.asList(units == null || units.isEmpty() ? new String[0] : units.split(",")));
            answer.put("code", assigned.add(String.valueOf(unit)) ? "000" : "001");
            answer.put("msg", "");
            card.set("units", String.join(",", assigned));
            DataStore.save(new DynamicObject[] {card});
        }
        return JSON.toJSONString(answer);
    }
}
