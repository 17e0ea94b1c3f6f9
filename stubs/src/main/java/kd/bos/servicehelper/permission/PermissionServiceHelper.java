// Stand-in for the platform's permission service: role assignments are perm_userrole records (user, role, org,
// includesub); a role's permissions are its perm_roleperm rows (entity, permitem). A role held at the root org with
// its sub-orgs gives all-org permission.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.PermLogReq;
import kd.bos.permission.model.perm.req.RoleAssignUserDimReq;
import kd.bos.permission.model.perm.req.UserDimReq;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PermissionServiceHelper {

    public static Set<String> getRolesByUser(Long userId) {
        Set<String> roles = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("perm_userrole", "role", new QFilter("user", "=", userId).toArray())) {
            roles.add(row.getString("role"));
        }
        return roles;
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        return orgs(userId, null, null);
    }

    /**
     * In this stub, orgViewType and appId are not read, so the same user, entity and permission
     * item give the same orgs for any org view or app. The platform's service takes both into
     * account.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entity, String permItem) {
        return orgs(userId, entity, permItem);
    }

    /** The orgs of the user's roles; with an entity, only roles granting that permission item on it count. */
    private static HasPermOrgResult orgs(long userId, String entity, String permItem) {
        Set<Long> orgs = new LinkedHashSet<>();
        boolean all = false;
        long root = OrgUnitServiceHelper.getRootOrgId();
        for (DynamicObject row : QueryServiceHelper.query("perm_userrole", "role,org,includesub", new QFilter("user", "=", userId).toArray())) {
            if (entity != null && !QueryServiceHelper.exists("perm_roleperm", new QFilter("roleid", "=", row.getString("role"))
                    .and("roleperm.entity", "=", entity).and("roleperm.permitem", "=", permItem).toArray())) {
                continue;
            }
            orgs.add(row.getLong("org"));
            all |= row.getLong("org") == root && row.getBoolean("includesub");
        }
        return new HasPermOrgResult(all, new ArrayList<>(orgs));
    }

    public static PermResult roleAssignUserDim(List<RoleAssignUserDimReq> requests, PermLogReq log) {
        for (RoleAssignUserDimReq request : requests) {
            if (request.getRoleId() == null || request.getRoleId().trim().isEmpty()) {
                return new PermResult(false, "A role is required.");
            }
            for (UserDimReq removed : request.getDelList()) {
                DeleteServiceHelper.delete("perm_userrole", assignment(request.getRoleId(), removed).toArray());
            }
            for (UserDimReq added : request.getAddList()) {
                if (!QueryServiceHelper.exists("perm_userrole", assignment(request.getRoleId(), added).toArray())) {
                    DynamicObject row = BusinessDataServiceHelper.newDynamicObject("perm_userrole");
                    row.set("user", added.getUserId());
                    row.set("role", request.getRoleId());
                    row.set("org", added.getDimId());
                    row.set("includesub", Boolean.TRUE.equals(added.getIncludeSub()));
                    DataStore.save(new DynamicObject[] {row});
                }
            }
        }
        return new PermResult(true, "");
    }

    private static QFilter assignment(String roleId, UserDimReq user) {
        return new QFilter("user", "=", user.getUserId()).and("role", "=", roleId).and("org", "=", user.getDimId());
    }
}
