// Stand-in for the platform's org service: the root org is the bos_org with no parent (100000 when there is none);
// long numbers are separated by the setting org.longnumbersep.
package kd.bos.servicehelper.org;

import kd.bos.config.Settings;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    public static Long getRootOrgId() {
        DynamicObject root = QueryServiceHelper.queryOne("bos_org", "id", new QFilter("parent", "=", 0L).toArray());
        return root == null ? 100000L : root.getLong("id");
    }

    public static OrgSeparation getOrgSeparation() {
        return new OrgSeparation(Settings.get("org.longnumbersep", "!"));
    }

    public static class OrgSeparation {

        private final String longNumberSep;

        OrgSeparation(String longNumberSep) {
            this.longNumberSep = longNumberSep;
        }

        public String getLongNumberSep() {
            return longNumberSep;
        }
    }
}
