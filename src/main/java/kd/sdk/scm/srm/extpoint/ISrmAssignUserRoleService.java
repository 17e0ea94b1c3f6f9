package kd.sdk.scm.srm.extpoint;

import java.util.List;
import java.util.Map;

/**
 * 供应商用户分配角色扩展点
 */
public interface ISrmAssignUserRoleService {

    /**
     * @param bizKey 业务场景：supplierreg 注册，supapprove 准入
     * @return 组织id与追加的角色id
     */
    Map<Long, List<String>> getUserRoleExt(String bizKey);

    /**
     * @param bizKey 业务场景
     * @return 组织id与是否包含下级组织
     */
    Map<Long, Boolean> getSubOrgInfo(String bizKey);
}
