// Stand-in for the shared SCM library's CompanyInfo: the registered facts of a company.
package kd.scm.common.cloudkingdee;

import java.util.Date;

public class CompanyInfo {

    private String socialCreditCode;
    private String legalPerson;
    private String address;
    private Date establisDate;

    public String getSocialCreditCode() {
        return socialCreditCode;
    }

    public void setSocialCreditCode(String socialCreditCode) {
        this.socialCreditCode = socialCreditCode;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getEstablisDate() {
        return establisDate;
    }

    public void setEstablisDate(Date establisDate) {
        this.establisDate = establisDate;
    }
}
