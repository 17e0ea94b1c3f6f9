// Stand-in for the platform's licence service: each grant is kept as a lic_usergrant record (user, app, object).
package kd.bos.servicehelper.license;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class LicenseServiceHelper {

    public static void addUserLicGroupByBizAppAndBizObj(Long userId, Map<String, List<String>> bizAppAndObjects) {
        for (Map.Entry<String, List<String>> app : bizAppAndObjects.entrySet()) {
            for (String bizObject : app.getValue()) {
                DynamicObject grant = BusinessDataServiceHelper.newDynamicObject("lic_usergrant");
                grant.set("user", userId);
                grant.set("bizapp", app.getKey());
                grant.set("bizobj", bizObject);
                DataStore.save(new DynamicObject[] {grant});
            }
        }
    }
}
