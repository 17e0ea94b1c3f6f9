// Stand-in for the platform's PermLogReq: what the permission log records of a change.
package kd.bos.permission.model.perm.req;

public class PermLogReq {

    private Boolean signPermLog;
    private String busiFrom;
    private String busiType;
    private String formIdentity;
    private String op;
    private String opbtn;
    private String interfaceMethod;
    private java.util.Date operTime;
    private String clientType;
    private String clientIp;

    public void setSignPermLog(Boolean signPermLog) {
        this.signPermLog = signPermLog;
    }

    public void setBusiFrom(String busiFrom) {
        this.busiFrom = busiFrom;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public void setFormIdentity(String formIdentity) {
        this.formIdentity = formIdentity;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public void setOpbtn(String opbtn) {
        this.opbtn = opbtn;
    }

    public void setInterfaceMethod(String interfaceMethod) {
        this.interfaceMethod = interfaceMethod;
    }

    public void setOperTime(java.util.Date operTime) {
        this.operTime = operTime;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
