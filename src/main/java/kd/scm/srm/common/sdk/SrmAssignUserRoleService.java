/*
 * Both methods ignore bizKey and return Collections.emptyMap(), which is immutable, so a caller
 * that adds to the returned map gets an UnsupportedOperationException.
 */
package kd.scm.srm.common.sdk;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.sdk.scm.srm.extpoint.ISrmAssignUserRoleService;

/**
 * 默认实现：不追加角色，也不设置是否包含下级组织
 */
public class SrmAssignUserRoleService implements ISrmAssignUserRoleService {

    @Override
    public Map<Long, List<String>> getUserRoleExt(String bizKey) {
        return Collections.emptyMap();
    }

    @Override
    public Map<Long, Boolean> getSubOrgInfo(String bizKey) {
        return Collections.emptyMap();
    }
}
