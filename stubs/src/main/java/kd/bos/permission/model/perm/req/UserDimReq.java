// Stand-in for the platform's UserDimReq: a user in one org (dimension), with or without its sub-orgs.
package kd.bos.permission.model.perm.req;

public class UserDimReq {

    private Long userId;
    private Long dimId;
    private Boolean includeSub;
    private String fromTypeDesc;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getDimId() {
        return dimId;
    }

    public void setDimId(Long dimId) {
        this.dimId = dimId;
    }

    public Boolean getIncludeSub() {
        return includeSub;
    }

    public void setIncludeSub(Boolean includeSub) {
        this.includeSub = includeSub;
    }

    public void setFromTypeDesc(String fromTypeDesc) {
        this.fromTypeDesc = fromTypeDesc;
    }
}
