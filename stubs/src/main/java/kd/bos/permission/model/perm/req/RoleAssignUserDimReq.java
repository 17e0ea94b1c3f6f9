// Stand-in for the platform's RoleAssignUserDimReq: users to give a role to, and users to take it from.
package kd.bos.permission.model.perm.req;

import java.util.ArrayList;
import java.util.List;

public class RoleAssignUserDimReq {

    private String roleId;
    private String dimType;
    private List<UserDimReq> addList = new ArrayList<>();
    private List<UserDimReq> delList = new ArrayList<>();

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public List<UserDimReq> getAddList() {
        return addList;
    }

    public void setAddList(List<UserDimReq> addList) {
        this.addList = addList;
    }

    public List<UserDimReq> getDelList() {
        return delList;
    }

    public void setDelList(List<UserDimReq> delList) {
        this.delList = delList;
    }
}
