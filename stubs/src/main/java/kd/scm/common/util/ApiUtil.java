// Stand-in for the shared SCM library's ApiUtil, reaching an in-memory replacement of the external ERP ("EAS"): its
// supplier cards are eas_supplier records kept by number. "enable" sets a card's enable flag (quit "1" disables),
// "blacklist" marks it.
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ApiUtil {

    @SuppressWarnings("unchecked")
    public static Map<String, Object> srmSupplierOperateEasSupplier(Map<String, Object> param) {
        Map<String, Object> data = (Map<String, Object>) param.get("data");
        String operate = String.valueOf(data.get("operate"));
        Object numbers = data.containsKey("cardnumber") ? data.get("cardnumber") : data.get("numbers");
        List<String> missing = new ArrayList<>();
        for (Object number : (Collection<Object>) numbers) {
            DynamicObject card = BusinessDataServiceHelper.loadSingle("eas_supplier", new QFilter("number", "=", number).toArray());
            if (card == null) {
                missing.add(String.valueOf(number));
                continue;
            }
            if ("blacklist".equals(operate)) {
                card.set("blacklist", true);
                card.set("enable", false);
            } else if ("enable".equals(operate)) {
                card.set("enable", !"1".equals(String.valueOf(data.get("quit"))));
            }
            DataStore.save(new DynamicObject[] {card});
        }
        Map<String, Object> result = new HashMap<>();
        result.put("code", missing.isEmpty() ? "200" : "404");
        result.put("message", missing.isEmpty() ? "" : "No supplier card " + missing);
        return result;
    }
}
