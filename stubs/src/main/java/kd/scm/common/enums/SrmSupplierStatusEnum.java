// Stand-in for the shared SCM library's SrmSupplierStatusEnum: audit statuses of a library supplier.
package kd.scm.common.enums;

public enum SrmSupplierStatusEnum {
    SUCCESS("2"), EXIT("4");

    private final String value;

    SrmSupplierStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
