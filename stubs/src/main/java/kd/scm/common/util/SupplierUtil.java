// Stand-in for the shared SCM library's SupplierUtil, reaching the in-memory external ERP ("EAS"): creates the supplier
// card of each registration, or finds the card of the same credit code, and answers with its number.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SupplierUtil {

    public static Map<String, Object> synCreateEasSupplier(List<DynamicObject> registrations) {
        Map<String, Object> result = new HashMap<>();
        result.put("succed", true);
        for (DynamicObject registration : registrations) {
            String name = registration.getString("name");
            if (name == null || name.trim().isEmpty()) {
                result.put("succed", false);
                result.put("message", "The supplier has no name.");
                return result;
            }
            String creditCode = registration.getString("societycreditcode");
            DynamicObject card = BusinessDataServiceHelper.loadSingle("eas_supplier", new QFilter("societycreditcode", "=", creditCode).and("societycreditcode", "!=", "").toArray());
            if (card == null) {
                card = BusinessDataServiceHelper.newDynamicObject("eas_supplier");
                card.set("number", "EAS-" + registration.getString("number"));
                card.set("name", name);
                card.set("societycreditcode", creditCode);
                card.set("enable", true);
                DataStore.save(new DynamicObject[] {card});
            }
            result.put("number", card.getString("number"));
        }
        return result;
    }
}
