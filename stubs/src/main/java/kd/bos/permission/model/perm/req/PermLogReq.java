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

    public Boolean getSignPermLog() {
        return signPermLog;
    }

    public void setSignPermLog(Boolean signPermLog) {
        this.signPermLog = signPermLog;
    }

    public String getBusiFrom() {
        return busiFrom;
    }

    public void setBusiFrom(String busiFrom) {
        this.busiFrom = busiFrom;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public String getFormIdentity() {
        return formIdentity;
    }

    public void setFormIdentity(String formIdentity) {
        this.formIdentity = formIdentity;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getOpbtn() {
        return opbtn;
    }

    public void setOpbtn(String opbtn) {
        this.opbtn = opbtn;
    }

    public String getInterfaceMethod() {
        return interfaceMethod;
    }

    public void setInterfaceMethod(String interfaceMethod) {
        this.interfaceMethod = interfaceMethod;
    }

    public java.util.Date getOperTime() {
        return operTime;
    }

    public void setOperTime(java.util.Date operTime) {
        this.operTime = operTime;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
}
